package app.chat.core.model;

/** One of the user's uploaded photos as photo_list.php lists it. */
public class PhotoItem {
    /** Photo number (p_sno). */
    public String pSno;
    /** Review state (p_ok): "Y" approved, "R" refused, other under review. */
    public String pOk;
    /** Row label (p_view). */
    public String pView;
    /** Thumbnail URL (p_thum). */
    public String pThum;
    /** Image URL (p_image). */
    public String pImage;
    /** Photo key sent back as talk_image (p_only). */
    public String pOnly;
}

package app.model;

/**
 * One row of a talk, user or friend list. Screens fill it from the server's JSON row and read
 * back the same fields they wrote, so several names stand for the same key (noted per group).
 * Every field starts as "" so an unset one compares safely.
 */
public class TalkItem {

	// talk_memo
	public String memo = "";
	public String talkMemo = "";
	// talk_udate
	public String updateDate = "";
	public String talkDate = "";
	public String date = "";
	// talk_image
	public String image = "";
	public String talkImage = "";
	// talk_thum
	public String thumb = "";
	public String talkThumb = "";
	// talk_distance / user_distance
	public String distance = "";
	// user_sno
	public String userSno = "";
	public String sno = "";
	// user_name
	public String name = "";
	public String userName = "";
	// user_sex
	public String sex = "";
	public String userSex = "";
	// user_age
	public String age = "";
	public String userAge = "";
	// user_image
	public String userImage = "";
	public String imageUrl = "";
	// user_thum
	public String userThumb = "";
	public String thumbUrl = "";
	// user_subject
	public String subject = "";
	// user_mind
	public String mind = "";
	public String userMind = "";
	// user_asset
	public String asset = "";
	public String userAsset = "";
	// user_action
	public String action = "";
	// user_admin ("Y" marks an admin notice row)
	public String admin = "";
	// ad_img, ad_title, ad_memo, ad_url (ad rows)
	public String adImage = "";
	public String adTitle = "";
	public String adMemo = "";
	public String adUrl = "";
}

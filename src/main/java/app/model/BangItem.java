package app.model;

/**
 * One row of the chat-room (bang) list, filled from a bang_list.php data_list entry.
 */
public class BangItem {
    public String bangSno;
    public String userSno;
    public String userName;
    public String sex;
    public String age;
    public String distance;
    public String thumb;
    public String memo;
    public String friend;
    public String udate;
    public String mind;
    public String asset;
    public int noread;
}

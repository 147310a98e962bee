package app.model;

/**
 * One row of a chat room: a message, or a date row when writeDate is "".
 * Filled from a data_list row of the chat endpoints; every String starts as "".
 */
public class ChatItem {

	public boolean isMine;
	public String text = "";
	public String type = "";
	public String writeDate = "";
	public String userThumb = "";
	public String userImage = "";
	public String userName = "";
	public String userSex = "";
	public String userSno = "";
	/** mess_add1: the photo folder of an M row, the icon file of a G or V row. */
	public String extra1 = "";

}

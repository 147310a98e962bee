/*
 * Plain holder for the sno, name and thumb strings of a chat user.
 */
package app.model;

public class ChatUserInfo {

	public String sno;
	public String name;
	public String thumb;

}

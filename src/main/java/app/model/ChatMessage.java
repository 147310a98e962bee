package app.model;

public class ChatMessage {

	public String time;
	public String text;
	public String sender;
	public int gender;

}

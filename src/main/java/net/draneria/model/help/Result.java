/*
 * Holds a help-circle topic as the server sends it: the author, the text, counts of replies and
 * images, the image urls in two forms and the first replies. replyNum and replys are the only
 * fields with setters, so a local change after posting a reply goes there.
 */
package net.draneria.model.help;

import java.io.Serializable;
import java.util.List;

/**
 * One help-circle topic with its first replies. image2 and imageUrls are the server's
 * "[url1,url2]" texts; imageUrls2 is the same list as JSON array.
 */
public class Result implements Serializable {
	/**
	 * Fixed so serialized copies stay readable after fields change.
	 */
	private static final long serialVersionUID = 1L;
	private Long mid;
	private Long uid;
	private String username;
	private String icon;
	private String time;
	private String text;
	private int isCheck;
	private int replyNum;
	private int imageNum;
	private String image2;
	private String imageUrls;
	private List<String> imageUrls2;
	/**
	 * Uses the reply package's Result, named in full because this class is also called Result.
	 */
	private List<net.draneria.model.help.reply.Result> replys;

	public Long getMid() {
		return mid;
	}

	public Long getUid() {
		return uid;
	}

	public String getUsername() {
		return username;
	}

	public String getIcon() {
		return icon;
	}

	public String getTime() {
		return time;
	}

	public String getText() {
		return text;
	}

	public int getIsCheck() {
		return isCheck;
	}

	public int getReplyNum() {
		return replyNum;
	}

	public void setReplyNum(int replyNum) {
		this.replyNum = replyNum;
	}

	public int getImageNum() {
		return imageNum;
	}

	public String getImage2() {
		return image2;
	}

	public String getImageUrls() {
		return imageUrls;
	}

	public List<String> getImageUrls2() {
		return imageUrls2;
	}

	public List<net.draneria.model.help.reply.Result> getReplys() {
		return replys;
	}

	public void setReplys(List<net.draneria.model.help.reply.Result> replys) {
		this.replys = replys;
	}
}

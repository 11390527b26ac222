/*
 * Request body for MyRestClient.sendPair: a user id and a words string, sent as JSON.
 */
package net.draneria.model.pair;

public class PairData {
	private Long uid;
	private String words;
	public String getWords() {
		return words;
	}
	public Long getUid() {
		return uid;
	}
	public void setUid(Long uid) {
		this.uid = uid;
	}
	
	public void setWords(String words) {
		this.words = words;
	}
	
}

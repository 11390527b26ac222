// Stand-in for the RongIM SDK's TextMessage (io.rong.message), which is not available here: a text
// content ("RC:TxtMsg").
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class TextMessage extends MessageContent {
	public static final String OBJECT_NAME = "RC:TxtMsg";

	private final String content;

	private TextMessage(String content) {
		this.content = content;
	}

	public static TextMessage obtain(String text) {
		return new TextMessage(text);
	}

	public String getContent() {
		return content;
	}
}

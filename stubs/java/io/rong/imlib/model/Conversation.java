// Stand-in for the RongIM SDK's Conversation (io.rong.imlib.model), which is not available here:
// only the conversation type the app sends in.
package io.rong.imlib.model;

public class Conversation {
	public enum ConversationType {
		PRIVATE
	}
}

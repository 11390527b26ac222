// Stand-in for the RongIM SDK's MessageContent (io.rong.imlib.model), which is not available here:
// the base type of a message's content.
package io.rong.imlib.model;

public abstract class MessageContent {
}

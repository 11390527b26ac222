package net.draneria.model;

/**
 * Answer of a submit call; the result is the server's text.
 */
public class SubmitResult extends DataWrapper<String> {
}

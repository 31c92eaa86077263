/*
 * Carries no data; only its type distinguishes this event from others.
 */
package com.valrimex.co.otto.events;

public class MessageSentEvent {
}

/*
 * Empty class with no fields or methods; its type alone is the message.
 */
package com.valrimex.co.otto;

public class BackPressOnPoolCreateUpdatePage {
}

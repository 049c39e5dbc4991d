/*
 * Empty public class in the intents package with no fields or methods.
 */
package com.obnotia.PRACTICE_NAME.intents;

public class ActivityyNode {
}

/*
 * Declares no members, and as a final class it cannot be extended.
 */
package com.lanravex.android.arc;

public final class Placeholders
{
}

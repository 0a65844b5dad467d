/*
 * Holds the enum that picks the network for sharing, sign-in and sign-out.
 */
package com.evtetec.common;

public class Constants
{
    // The social networks that BaseActivity.share can post to
    public enum shareTarget
    {
        FACEBOOK,
        TWITTER
    }
}

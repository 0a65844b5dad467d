// Stand-in for the Burstly ad SDK's ad size, which no registry serves; it is only named.
package com.burstly.lib.ui;

public class AdSize
{
}

// Stand-in for the advertising SDK's configuration. Holds nothing.
package com.prisario.adv;

public class AdConfig {
}

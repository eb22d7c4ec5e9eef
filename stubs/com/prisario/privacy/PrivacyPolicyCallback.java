// Stand-in for the privacy-policy consent SDK's callback.
package com.prisario.privacy;

public interface PrivacyPolicyCallback {

    PrivacyPolicyConfig createConfig();

    void onAgreed();
}

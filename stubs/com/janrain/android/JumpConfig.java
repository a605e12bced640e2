// Stand-in for the Janrain Jump SDK (sign-in service, not rebuilt): the configuration the app
// passes to Jump's initialisation. The stand-in reads the client id, flow name, flow version and
// locale back out of it (Jump.b(), j(), r(), c()).
package com.janrain.android;

public class JumpConfig {
    public String engageAppId;
    public String captureDomain;
    public String captureClientId;
    public String captureFlowName;
    public String captureTraditionalSignInFormName;
    public String captureLocale;
    public boolean captureEnableThinRegistration;
    public String captureTraditionalRegistrationFormName;
    public String captureSocialRegistrationFormName;
    public String captureFlowVersion;
    public String captureAppId;
    public String captureForgotPasswordFormName;
    public String captureEditUserProfileFormName;
    public String captureResendEmailVerificationFormName;
}

/*
 * Holds the app's fixed settings: service protocol, host and port for several environments,
 * version numbers, support contacts, the role names that are checked against the stored authorized
 * functions, scan error codes and web-service limits. getURL builds the service base address from
 * PROTOCOL, the host picked by the current Configs value and PORT, then ends it with
 * /BusinessIntegration. When the quarero.service system property is set, its "host:port" value
 * replaces the host and port. The selected Configs value starts as PRD and can be changed only
 * through setConfig, which must run before getURL or getConfigInfo for another environment to take
 * effect.
 */
package com.quarero.enterprisemobile;

public class Constants {
    public static final String PROTOCOL_LOC = "http";
    public static final String HOST_LOC = "10.250.100.239";
    public static final String HOST_LOC_MARTIN = "10.250.100.89";
    public static final String PORT_LOC = "8216";

    public static final Integer appType = 2;
    public static final String APP_NAME = "Enterprise Mobile Android";
    public static final int VERSION_MAJOR = 4;
	public static final int VERSION_MINOR = 2;
	public static final int VERSION_REVISION = 0;
	public static final int VERSION_BUILD = 15;
	public static final String APP_RELEASE_DATE = "18/2/2021";

    public static final String PROTOCOL_PRD = "http";
    public static final String HOST_PRD = "prd.service.example";
    public static final String PORT_PRD = "8216";

    public static final String PROTOCOL_TST = "http";
    public static final String HOST_TST = "tst.service.example";
    public static final String PORT_TST = "8216";

    /**
     * These are the base values used by getURL and getConfigInfo. HOST is only the starting value
     * for their switch, because every Configs case then sets the host itself. PORT is used for
     * every environment.
     */
    public static final String PROTOCOL = PROTOCOL_LOC;
    public static final String HOST = HOST_PRD;
    public static final String PORT = PORT_TST;

    public static final String NAMESPACE = "http://QuareRo.com.au/BusinessIntegrationService/2014/04/02/";
    public static final String ROLE_INSTALLER = "ROLE_INSTALLER";
    public static final String ROLE_MAINTENANCE = "ROLE_MAINTENANCE";
    public static final String ROLE_CM = "ROLE_CM";
    public static final String ROLE_SUPERVISOR = "ROLE_SUPERVISOR";
    public static final String ROLE_SPECIAL_PROJECTS = "ROLE_SPECIAL_PROJ";

    /**
     * The setting that points the app at another service: "host:port" in this Java system
     * property replaces the configured host and port. Unset, the configured hosts stand.
     */
    public static final String SERVICE_SETTING = "quarero.service";

    public static final String VERSION_UPDATE_URL = System.getProperty(SERVICE_SETTING) == null
            ? "https://downloads.example/em/" : "http://" + System.getProperty(SERVICE_SETTING) + "/em/";
    public static final String USER_GUIDE_URL = VERSION_UPDATE_URL + "user-guide.html";
    public static final String VERSION_UPDATE_APK = VERSION_UPDATE_URL + "EnterpriseMobile.apk";

    public static final String PHONE_NUMBER_SUPPORT = "+61200000000";
    public static final String EMAIL_ADDRESS_SUPPORT = "support@company.example";

    public static final String JOB = "JOB";

    public static final Integer SCAN_ERROR_CODE_NOT_SET = 0;
    public static final Integer SCAN_ERROR_CODE_WRONG_STATE = 5;
    public static final Integer SCAN_ERROR_CODE_WRONG_INPUT_STATE = 6;
    public static final Integer SCAN_ERROR_CODE_USER_NOT_AUTHENTICATED = 10;
    public static final Integer SCAN_ERROR_CODE_UNKNOWN = 15;
    public static final Integer SCAN_ERROR_CODE_REMOVED = 20;
    public static final Integer SCAN_ERROR_CODE_ALREADY_SCANNED = 30;
    public static final Integer SCAN_ERROR_CODE_NOT_MAINTENANCE = 40;

    public static final String CONNECTION_ERROR_MSG = "An error occurred. Please contact support desk.";

    /**
     * These two are not final, so a change made by any caller applies to everything that reads
     * them afterwards.
     */
    public static int WS_TIMEOUT  = 60000;
    public static int WS_MAX_RETRIES = 0;

    public static final int MY_PERMISSIONS_CALL_PHONE = 1;
    public static final int MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE = 2;

    public static enum Configs { PRD, TST, MARTIN, LOC}
    /**
     * This is the environment that getURL and getConfigInfo use. It is PRD until setConfig changes
     * it.
     */
    private static Configs _currentConfig = Configs.PRD;
    public static String getURL(){
        String ret = Constants.PROTOCOL + "://";
        String uri = HOST;
        switch(_currentConfig){
            case PRD: uri = HOST_PRD;
                break;
            case LOC: uri = HOST_LOC;
                break;
            case MARTIN: uri = HOST_LOC_MARTIN;
                break;
            case TST: uri = HOST_TST;
                break;
        }

        ret = ret + uri + ":" + Constants.PORT + "/BusinessIntegration";
        // The property check runs after the environment address is built, so the property takes
        // precedence over setConfig. PROTOCOL is still kept in front of it.
        if (System.getProperty(SERVICE_SETTING) != null) {
            ret = Constants.PROTOCOL + "://" + System.getProperty(SERVICE_SETTING) + "/BusinessIntegration";
        }

        return ret;
    }

    public static void setConfig(Configs conf){
        _currentConfig = conf;
    }
    public static Configs getConfig(){
        return _currentConfig;
    }

    /**
     * This picks the host the same way getURL does but never looks at the system property. When
     * the property is set, the text it returns can therefore differ from the address getURL really
     * uses.
     */
    public static String getConfigInfo(){
        String uri = HOST;
        switch(_currentConfig){
            case PRD: uri = HOST_PRD;
                break;
            case LOC: uri = HOST_LOC;
                break;
            case MARTIN: uri = HOST_LOC_MARTIN;
                break;
            case TST: uri = HOST_TST;
                break;
        }

        return "\nPROTOCOL: " + Constants.PROTOCOL + "\nHOST: " + uri  + "\nPORT: " + Constants.PORT;
    }

    public final static String getAppVersion(){
        return String.format("%d.%d.%d.%d", VERSION_MAJOR, VERSION_MINOR, VERSION_BUILD, VERSION_REVISION);
    }
}

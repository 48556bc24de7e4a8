/*
 * Names the JSON keys used in request and response bodies, so the code that builds and reads them
 * shares one spelling.
 */
package cn.uc.gamesdk.network;

public class JsonKeys {
	/**
	 * STATE through UPDATE_FREQ are read by SdkResponse: state is an object holding code, msg and
	 * updateFreq, while id and data sit at the top level of the response.
	 */
	public static final String STATE = "state";
	public static final String CODE = "code";
	public static final String MSG = "msg";
	public static final String ID = "id";
	public static final String DATA = "data";
	public static final String UPDATE_FREQ = "updateFreq";
	/**
	 * Same key that ClientParams writes for its session id.
	 */
	public static final String SESSION_ID = "si";
	public static final String HOST = "host";
	public static final String SCOPE = "scope";
	public static final String URL = "url";
	public static final String SIZE = "size";
	public static final String LEVEL = "level";
	public static final String UPLOAD = "upload";
	public static final String TRUST_DOMAIN = "trustDomain";
	public static final String LOG = "log";
	public static final String APP_CACHE = "appCache";
	public static final String SID = "sid";
	public static final String UCID = "ucid";
	public static final String GAME_NAME = "gameName";
	/**
	 * SdkHttpWorker masks values of this key in logged bodies, but it matches a literal pattern
	 * rather than this constant, so renaming the constant would not change the masking.
	 */
	public static final String PASSWORD = "password";
	public static final String NICK_NAME = "nickName";
	public static final String EMAIL = "email";
	public static final String MOBI = "mobi";
	public static final String TIMEOUT = "timeout";
	public static final String IS_ALPHA = "isAlpha";
	public static final String FRIENDS = "friends";
	public static final String TOTAL_COUNT = "totalCount";
	public static final String UIDS = "uids";
	public static final String OPEN_TEST_GAME = "openTestGame";
	public static final String STATUS = "status";
	public static final String MESSAGE = "message";
	/**
	 * Holds the same key text as STATUS, so both constants address one field.
	 */
	public static final String STATUS_ALT = "status";
	public static final String CMB_INFO = "cmbInfo";
	public static final String GRADE = "grade";
	public static final String VALID_FROM = "validFrom";
	public static final String VALID_TO = "validTo";
	public static final String PRIVS = "privs";
	public static final String ENJOY = "enjoy";
	public static final String P_ID = "pId";
	public static final String PROJECT_NBR = "projectNbr";
	public static final String NODES = "nodes";
	public static final String NBR = "nbr";
	/**
	 * The short key ver, distinct from the ve key ClientParams uses for its version.
	 */
	public static final String VERSION = "ver";
	public static final String ENTRY = "entry";
	public static final String FILE = "file";
	public static final String DOWN_KEY = "downKey";
	public static final String FILES = "files";
	public static final String ACTION = "action";

	public static final String LOGIN_URL = "loginUrl";

	public static final String UA = "ua";
	public static final String RESULT = "result";
	public static final String PAY_KEY = "payKey";

	public static final String DOWN_URL = "downUrl";
	public static final String REFER_URL = "referUrl";
	public static final String DELAY_DOWN = "delayDown";
	public static final String DELAY_LOGIN = "delayLogin";

	public static final String ORDER_ID = "orderId";

	public static final String PAY_KEY_EXPIRE = "payKeyExpire";

	public static final String CERT_DATA = "certData";

	public static final String PAY_URL = "payUrl";

	public static final String CONTENT = "content";
	public static final String LOG_TYPE = "logType";
}

package app.ble;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecureElementConnectionFactory {
	public static int checkIncrement = 1;
	public static int checkSeed = 94;
	public static int checkResult;
	private static final Logger log;
	private final Context appContext;

	public SecureElementConnectionFactory(Context context) {
		this.appContext = context;
	}

	static {
		log = LoggerFactory.getLogger(SecureElementConnectionFactory.class);
		if ((checkIncrement + checkSeed) * checkSeed % getCheckModulus() != checkResult) {
			checkSeed = getResetValue();
			checkResult = getResetValue();
		}
	}

	public static int getResetValue() {
		return 86;
	}

	public static int getCheckModulus() {
		return 2;
	}

	public SharedPreferences getSharedPreferences(Context context) {
		try {
			try {
				// Always throws; execution continues in the handler.
				while (true) {
					int[] probe = new int[-1];
				}
			} catch (Exception e) {
				checkSeed = getResetValue();
				String name = StringDecoder.decodeThreeKey("", '\u00a5', '\u0098', '\0');
				Method method = Context.class
						.getMethod(NameDecoder.decodeTwoKey("", 'C', '\u0002'),
						String.class, int.class);
				Object[] arguments = {name, 0};
				Object result;
				try {
					result = method.invoke(context, arguments);
				} catch (InvocationTargetException invocationException) {
					throw invocationException.getCause();
				}
				return (SharedPreferences) result;
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public SecureElementConnection createConnection(ConnectionCallback messageCallback) {
		ContextStore contextStore = new ContextStore(this.appContext);
		SharedPreferences prefs = getSharedPreferences(this.appContext);
		SessionStore sessionStore;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			sessionStore = new PreferenceStore(prefs);
			if (checkSeed * (checkIncrement + checkSeed) % getCheckModulus() != 0) {
				checkSeed = 73;
				checkIncrement = 21;
			}
		} else {
			sessionStore = new SessionCipher(contextStore);
		}
		StoredSessionManager sessionManager = new StoredSessionManager(sessionStore, prefs, messageCallback);
		return new SeosSecureElementConnection(new SecureElementChannel(contextStore), sessionManager);
	}

	// Rethrows a checked exception without declaring it.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}

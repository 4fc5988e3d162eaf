package dk.velberel.bnet.api;

/**
 * Holds the session token of the signed-in user.
 */
public class VolleySingleton {

	private static VolleySingleton instance;
	private String token;

	public static synchronized VolleySingleton getInstance() {
		if (instance == null) {
			instance = new VolleySingleton();
		}
		return instance;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}

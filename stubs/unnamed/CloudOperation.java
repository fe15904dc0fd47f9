// Stand-in for the OneDrive client library (and its server), which can't be had here.
package unnamed;

import org.json.JSONObject;

/**
 * The answer to a get, post or upload on {@link CloudClient}.
 */
public class CloudOperation {

	private final JSONObject result;

	CloudOperation(JSONObject result) {
		this.result = result;
	}

	public JSONObject getResult() {
		return result;
	}
}

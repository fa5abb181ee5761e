package com.lorretec.mobile.util;

import com.lorretec.mobile.enums.ServerCommand;
import com.lorretec.mobile.models.Enrolment;

public final class EndpointUrl {
	/**
	 * Build the MDM endpoint URL from a command and optional query parameters.
	 *
	 * @param command ServerCommand enumeration for the URL
	 * @param params  QueryParam key value pairs for the URL query string (optional)
	 * @return the complete URL, or null if no server is stored
	 */
	public static String buildUrl(ServerCommand command, QueryParam... params) {

		// Get the server address from storage
		StringBuilder url = new StringBuilder();
		String serverAddress = Enrolment.getServer();
		if (StringUtils.isBlank(serverAddress)) {
			Log.warning("url(): no server name found in storage");
			return null;
		}
		url.append(String.format("https://%s/LorretecEndpointServer/MdmAndroid/%s/",
				serverAddress,
				command));

		if (params.length > 0) {
			url.append("?");
			// Params are joined with "&" using their toString; null params are skipped.
			url.append(StringUtils.join("&", (Object[])params));
		}
		Log.debug("url() returning %s", url.toString());
		return url.toString();
	}
}

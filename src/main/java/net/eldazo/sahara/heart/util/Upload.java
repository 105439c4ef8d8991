package net.eldazo.sahara.heart.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.eldazo.sahara.R;

// Sends a data file to the upload address set in R.string.heart_upload_url. Blocks, so it runs off
// the main thread.
public class Upload {

	private Context context;

	public Upload(Context context) {
		this.context = context;
	}

	// Posts the file as multipart form data, with its type, the user name, the band's serial number
	// and the version string as fields.
	public void upload2PHPServer(String dirPath, String fileName, String type, String userName,
			String hwSerial, String version, Context context) {
		String boundary = "----heart" + System.currentTimeMillis();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(this.context.getString(R.string.heart_upload_url)).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			String[][] fields = { { "type", type }, { "user_name", userName }, { "serial", hwSerial },
					{ "version", version } };
			for (String[] field : fields) {
				write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field[0]
						+ "\"\r\n\r\n" + field[1] + "\r\n");
			}
			write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
					+ fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
			FileInputStream in = new FileInputStream(new File(dirPath, fileName));
			try {
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				in.close();
			}
			write(out, "\r\n--" + boundary + "--\r\n");
			out.close();
			conn.getResponseCode();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void write(OutputStream out, String text) throws IOException {
		out.write(text.getBytes("UTF-8"));
	}
}

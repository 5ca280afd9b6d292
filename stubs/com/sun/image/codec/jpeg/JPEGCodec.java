/*
 * Stand-in for the JPEG codec factory that older JDKs shipped and Java 17 no longer has.
 * It hands the encoding on to javax.imageio.
 */
package com.sun.image.codec.jpeg;

import java.io.IOException;
import java.io.OutputStream;
import javax.imageio.ImageIO;

public class JPEGCodec {
	/** Returns an encoder that writes JPEG images to out. */
	public static JPEGImageEncoder createJPEGEncoder(final OutputStream out) {
		return image -> {
			if (!ImageIO.write(image, "jpg", out)) {
				throw new IOException("no JPEG writer");
			}
		};
	}
}

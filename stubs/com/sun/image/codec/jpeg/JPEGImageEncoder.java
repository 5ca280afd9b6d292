/*
 * Stand-in for the JPEG encoder type that older JDKs shipped and Java 17 no longer has.
 * Only the member SceneViewer calls is here; JPEGCodec gives an encoder that writes through javax.imageio.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;

public interface JPEGImageEncoder {
	/** Writes the image as JPEG to the stream the encoder was made for. */
	void encode(BufferedImage image) throws IOException;
}

/*
 * A final IOException subtype with no fields, constructors or methods of its own.
 */
package unnamed;

import java.io.IOException;

public final class ResourceIoException extends IOException {
}

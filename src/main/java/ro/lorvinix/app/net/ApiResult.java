/*
 * Base type for parsed JSON responses, carrying result and message strings.
 */
package ro.lorvinix.app.net;

import java.io.Serializable;

public class ApiResult implements Serializable {

	private static final long serialVersionUID = 1L;

    public String result;
    public String message;
}

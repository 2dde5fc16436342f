package Service;

/**
 * The "Status" JsonParser reports for a reply, by its HTTP status code.
 */
public enum APIResponse {
    HTTP_OK, HTTP_BAD_REQUEST, HTTP_UNAUTHORIZED, HTTP_FORBIDDEN, HTTP_NOT_FOUND, HTTP_SERVER_ERROR, HTTP_UNKNOWN
}

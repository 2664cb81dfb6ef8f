/*
 * Splits a URL string into protocol, host, port, path, query string and fragment, lets callers
 * change any part, and joins the parts back into text. The constructor peels components off the
 * trimmed input from the outside in. It takes the fragment after the first '#', then a protocol
 * before the first ':', then a network location after a leading "//". What remains is the path,
 * which is split from a query string only for http, https or no protocol. Setters and append
 * methods edit the parts in place, and getBaseURL and toString rebuild text in a fixed order from
 * whichever parts are non-null.
 */
package com.ralnoro.fsd.shared.util;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * <code>MutableURL</code> is a class for parsing and manipulating URLs.
 * <code>MutableURL</code> enable simple, targeted changes to URLs that would be
 * difficult, awkward, or malformed if done with simple String manipulation.
 * <p>
 * Because <code>MutableURL</code> is tolerant of simple String input as opposed to an
 * actual URL object, the implementation is somewhat limited:
 * <ul>
 * <li>The fragment starts at the first anchor symbol ('#') and is always the last
 * component of the URL.
 * <li>A query string is only separated from the path for the "http" and "https"
 * protocols, or when no protocol is given.
 * <li>User information in the network location is not supported.
 * </ul>
 */
public class MutableURL implements Cloneable {
    private String protocol;
    private String host;
    private String port;
    /**
     * Kept as a StringBuilder so appendToPath can extend it in place; it is never null, and an
     * unset path contributes nothing to the output.
     */
    private StringBuilder path = new StringBuilder();
    private QueryString queryString;
    private String fragment;

    /**
     * Constructs a <code>MutableURL</code> with properties initialized to
     * <code>null</code>.
     */
    public MutableURL() {
    }

    /**
     * Constructs a <code>MutableURL</code> from the supplied <code>url</code>, which is
     * parsed and loaded into the object's properties.
     */
    public MutableURL(String url) {
        // Blank or null input leaves every part unset, the same as the no-argument constructor.
        String parsedURL = StringUtils.trimToNull(url);
        if (parsedURL == null) {
            return;
        }

        // If present, find the last component -- the fragment
        int pos = parsedURL.indexOf('#');
        // The fragment is removed first, so a '?' or ':' after the '#' never reaches the later
        // steps; a trailing '#' with nothing after it is dropped and leaves fragment null.
        if (pos != -1) {
            if (pos + 1 < parsedURL.length()) {
                fragment = parsedURL.substring(pos + 1);
            }
            parsedURL = parsedURL.substring(0, pos);
        }

        // If it starts with a protocol, find the protocol
        pos = parsedURL.indexOf(':');
        // Only the text before the first ':' is tested. If it holds anything besides letters,
        // digits, '+', '-' or '.', it is not a protocol and the input is kept whole, so "a/b:c"
        // stays a path.
        if (pos != -1) {
            String possibleProtocol = parsedURL.substring(0, pos);
            if (isValidProtocol(possibleProtocol)) {
                // Stored in lower case, so an upper-case "HTTP" still matches the http rule for
                // query strings below.
                protocol = possibleProtocol.toLowerCase();
                pos++;
                // When the input ends right after the colon, host, path and query stay empty.
                if (pos == parsedURL.length()) {
                    return; // nothing follows the protocol
                }
                parsedURL = parsedURL.substring(pos); // remove protocol
            }
        }

        // If present, find the network location (i.e., hostname:port)
        if (parsedURL.startsWith("//")) { //$NON-NLS-1$
            // The network location runs from after "//" to the next '/'; when there is no further
            // '/', everything after "//" is the location and no path or query string is parsed.
            pos = parsedURL.indexOf('/', 2);
            if (pos == -1) {
                if (parsedURL.length() > 2) {
                    parseNetworkLocation(parsedURL.substring(2));
                }
                return;
            }
            parseNetworkLocation(parsedURL.substring(2, pos));
            // The remainder keeps its leading '/', so the path starts with the slash after the
            // location, as getPath describes.
            parsedURL = parsedURL.substring(pos);
        }

        // Load the file (actually the path)
        if (protocol != null &&
                !(protocol.equals("http") || protocol.equals("https"))) { //$NON-NLS-1$ //$NON-NLS-2$
            // Not web protocol so don't separate path and query string
            path.append(parsedURL);
        } else {
            // else parse query string as it's only allowed for "http" or "https"
            // Find the query string, if it exists
            pos = parsedURL.indexOf('?');
            // With no '?', the whole remainder is the path; otherwise the path ends before the
            // first '?'.
            if (pos == -1) {
                path.append(parsedURL);
            } else {
                path.append(parsedURL.substring(0, pos));
                // A '?' with nothing after it is dropped and leaves queryString null, so toString
                // does not write it back.
                if (pos + 1 < parsedURL.length()) {
                    queryString = new QueryString(parsedURL.substring(pos + 1));
                }
            }
        }
    }

    private boolean isValidProtocol(String protocol) {
        for (int i = 0; i < protocol.length(); i++) {
            char c = protocol.charAt(i);
            if (!isValidProtocolCharacter(c)) {
                return false;
            }
        }
        return true;
    }

    private void parseNetworkLocation(String networkLocation) {
        // Splits at the first ':'; a trailing ':' with nothing after it sets the host and leaves
        // port null, so "h:" and "h" parse alike.
        int portSeparatorPos = networkLocation.indexOf(':');
        if (portSeparatorPos == -1) {
            host = networkLocation;
        } else {
            host = networkLocation.substring(0, portSeparatorPos);
            if (portSeparatorPos < networkLocation.length() - 1) {
                port = networkLocation.substring(portSeparatorPos + 1);
            }
        }
    }

    private boolean isValidProtocolCharacter(char c) {
        return Character.isDigit(c) ||
                (c >= 'a' && c <= 'z') ||
                (c >= 'A' && c <= 'Z') ||
                (c == '+') || (c == '-') || (c == '.');
    }

    /**
     * Returns the query string, creating an empty one if none exists.
     *
     * @return the query string of this URL
     */
    public QueryString getQueryString() {
        // Because of this lazy creation, toString writes a '?' followed by the query string's text
        // after any call here, even if no parameter is ever added.
        if (queryString == null) {
            queryString = new QueryString();
        }
        return queryString;
    }

    /**
     * Appends the supplied query string to that which already exists
     * ("merge") or, if none exists, as the initial query string.
     *
     * @param qs the {@link QueryString} whose parameters are to be added.
     */
    public void appendToQueryString(QueryString qs) {
        if (queryString == null) {
            // Cloned so that later changes to qs do not alter this URL's query string; a null qs
            // throws NullPointerException on either branch.
            queryString = qs.clone();
        } else {
            for (Map.Entry<String, Object> entry : qs.getParamMap().entrySet()) {
                // Each incoming parameter replaces the one of its name with all its values;
                // existing parameters that qs does not name are kept.
                queryString.getParamMap().put(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * @return Returns the protocol (ie. "http" or "https")
     *         ie. <code>protocol</code> without the colon.
     */
    public String getProtocol() {
        return protocol;
    }

    /**
     * @param protocol the protocol ie. without delimiters.
     */
    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    /**
     * @return the hostname ie. without the slashes or the port number.
     */
    public String getHost() {
        return host;
    }

    /**
     * @param host the hostname ie. without slashes or a port number.
     */
    public void setHost(String host) {
        this.host = host;
    }

    /**
     * @return the port number without any leading colon.
     */
    public String getPort() {
        return port;
    }

    /**
     * @param port the port number to set.
     */
    public void setPort(String port) {
        this.port = port;
    }

    /**
     * @return the URI path (i.e., after the network location and before the query
     *         string) ie. starting with the slash after the location.
     */
    public String getPath() {
        return path.toString();
    }

    /**
     * @param path the URI path (ie. after the network location and before the
     *            query string), starting with the slash after the location.
     */
    public void setPath(String path) {
        this.path.setLength(0);
        this.path.append(path);
    }

    /**
     * Appends additional text to the existing path.
     *
     * @param path
     */
    public void appendToPath(String path) {
        this.path.append(path);
    }

    /**
     * @return the fragment without the leading anchor symbol ("#").
     */
    public String getFragment() {
        return fragment;
    }

    /**
     * @param fragment the fragment without the leading anchor symbol ("#").
     */
    public void setFragment(String fragment) {
        this.fragment = fragment;
    }

    /**
     * @return the protocol, network location, and path as a {@link String}
     */
    public String getBaseURL() {
        // Uses the same order as toString but stops after the path; the port is written even when
        // host is null.
        StringBuilder url = new StringBuilder();
        if (protocol != null) {
            url.append(protocol).append(':');
        }
        if (host != null) {
            url.append("//").append(host); //$NON-NLS-1$
        }
        if (port != null) {
            url.append(":").append(port); //$NON-NLS-1$
        }
        if (path != null) {
            url.append(path);
        }
        return url.toString();
    }

    /**
     * @return the protocol, network location, path, query string, and fragment
     *         (anchor) of those that are non-null.
     */
    @Override
    public String toString() {
        // The length is summed first so the builder is sized once: one extra character for the ':'
        // after the protocol, two for "//", one for the port's ':', and one each for '?' and '#',
        // plus five spare.
        int length = 0;
        if (protocol != null) {
            length += protocol.length() + 1;
        }
        if (host != null) {
            length += host.length() + 2;
        }
        if (port != null) {
            length += port.length() + 1;
        }
        if (path != null) {
            length += path.length();
        }
        // The local shadows the field so QueryString.toString runs once and its result serves both
        // the length estimate and the output.
        String queryString = null;
        if (this.queryString != null) {
            queryString = this.queryString.toString();
            length += queryString.length() + 1;
        }
        if (fragment != null) {
            length += fragment.length() + 1;
        }

        StringBuilder url = new StringBuilder(length + 5);
        if (protocol != null) {
            url.append(protocol).append(':');
        }
        if (host != null) {
            url.append("//").append(host); //$NON-NLS-1$
        }
        if (port != null) {
            url.append(":").append(port); //$NON-NLS-1$
        }
        if (path != null) {
            url.append(path);
        }
        if (queryString != null) {
            url.append("?").append(queryString); //$NON-NLS-1$
        }
        if (fragment != null) {
            url.append("#").append(fragment); //$NON-NLS-1$
        }
        return url.toString();
    }

    /**
     * Returns a clone of this <code>MutableURL</code> with its own copies of the path and
     * query string.
     */
    @Override
    public MutableURL clone() {
        MutableURL clone;
        try {
            // Object.clone copies every field as is; the path and query string are then replaced
            // with their own copies, so changes on the clone do not reach the original.
            clone = (MutableURL) super.clone();
            clone.path = new StringBuilder(path);
            if (queryString != null) { // not final
                clone.queryString = queryString.clone();
            }
        } catch (CloneNotSupportedException e) {
            // This should not happen since we implement Cloneable
            clone = this;
        }
        return clone;
    }
}

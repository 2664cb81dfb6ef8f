package com.ralnoro.fsd.shared.services.content;

import com.ralnoro.fsd.shared.util.StringUtil;

import java.util.NoSuchElementException;

/**
 * Represents a server path to a {@link DAVResource}. A path refers either to a directory or to a file.
 * <br>
 * The path has the structure '<code>/dir1/dir2/.../dirN/fileName</code>'. It always starts with the "/" character
 * as a root directory, followed by a list of directories each ending in the "/" character. After the last parent
 * directory, '<code>fileName</code>' is included if the path refers to a file.
 */
public class DAVResourcePath  implements Cloneable {

    public static final String SEP = "/";

    private static final int SEP_LEN = SEP.length();

    /**
     * Always starts and ends with SEP. For example, "/a/b" is stored as "/a/b/".
     */
    private StringBuilder directoryPath;

    private String fileName;

    public DAVResourcePath(String directoryPath, String fileName) {
        directoryPath = StringUtil.trimToNull(directoryPath);
        if (null == directoryPath) {
            throw new IllegalArgumentException("Directory path must not be null or empty");
        }

        if(!directoryPath.startsWith(SEP)) {
            throw new IllegalArgumentException("The path \"" + directoryPath + "\" does not start with \"" + SEP + "\".");
        }

        this.directoryPath = new StringBuilder();
        this.directoryPath.append(directoryPath);
        if (! directoryPath.endsWith(SEP)) {
            this.directoryPath.append(SEP);
        }

        // A null or blank file name makes this a directory path.
        this.fileName = StringUtil.trimToNull(fileName);
    }

    public static DAVResourcePath getDirectoryPath(String path) {
        return new DAVResourcePath(path, null);
    }

    public static DAVResourcePath getFilePath(String directoryPath, String fileName) {
        return new DAVResourcePath(directoryPath, fileName);
    }

    /**
     * A path with no separator is taken as a file in the root. For example, "x.txt" becomes "/"
     * plus "x.txt", and "/a/" becomes a directory.
     */
    public static DAVResourcePath getFilePath(String path) {
        String directoryPath;
        String fileName;
        int pos = path.lastIndexOf(SEP);
        if (pos == -1) {
            directoryPath = SEP;
            fileName = path;
        } else {
            pos++;
            if (pos >= path.length()) {
                directoryPath = path;
                fileName = null;
            } else {
                directoryPath = path.substring(0, pos);
                fileName = path.substring(pos);
            }
        }
        return new DAVResourcePath(directoryPath, fileName);
    }

    /**
     * Returns the file name of the path, or the empty string if it is a directory path.
     */
    public static String getFileName(String path) {
        String fileName;
        int pos = path.lastIndexOf(SEP);
        if (pos == -1) {
            fileName = path;
        } else {
            pos++;
            if (pos >= path.length()) {
                fileName = "";
            } else {
                fileName = path.substring(pos);
            }
        }
        return fileName;
    }

    /**
     * Returns {@code true} if the specified name is a valid file name, or {@code false} if the name is {@code null}
     * or contains illegal characters. The following characters are not allowed in a file name:
     * <code>\ / : * ? " ' < > |</code>
     */
    public static boolean isValidFileName (String fileName) {
        if(fileName == null) {
            return false;
        }

        int len = fileName.length();
        for (int i=0; i < len; i++) {
            char cur = fileName.charAt(i);
            switch(cur) {
                case '\\', '/', ':', '*', '?', '"', '\'', '<', '>', '|':
                    return false;
                default:
            }
        }
        return true;
    }

    /**
     * Returns a string that contains the set of illegal file name characters separated by spaces:
     * <code>\ / : * ? " ' < > |</code>
     */
    public static String getIllegalFileNameCharacters () {
        // Must list the same characters that isValidFileName rejects.
        return "\\ / : * ? \" \' < > |";
    }

    /**
     * Replaces some characters in the specified file name with safer ones and trims the result.
     * The following list shows the characters that are replaced:
     * <br>
     * <table border="1" cellpadding="2" cellspacing="1" >
     * <tr>
     * <td><b>Original</b></td>
     * <td><b>Substitute</b></td>
     * </tr>
     * <tr>
     * <td>Newline</td>
     * <td>Space</td>
     * </tr>
     * <tr>
     * <td>Carriage Return</td>
     * <td>Space</td>
     * </tr>
     * <tr>
     * <td><code>\</code></td>
     * <td><code>_</code></td>
     * </tr>
     * <tr>
     * <td><code>/</code></td>
     * <td><code>_</code></td>
     * </tr>
     * <tr>
     * <td><code>:</code></td>
     * <td><code>_</code></td>
     * </tr>
     * <tr>
     * <td><code>"</code></td>
     * <td><code>_</code></td>
     * </tr>
     * <tr>
     * <td><code>'</code></td>
     * <td><code>_</code></td>
     * </tr>
     * </table>
     */
    public static String sanitizeFileName (String fileName) {
        if (null == fileName) {
            return null;
        }
        int len = fileName.length();
        StringBuilder buffer = new StringBuilder(len);
        for (int i=0; i < len; i++) {
            char cur = fileName.charAt(i);
            switch(cur) {
                // Replace illegal file name characters with underscores
                case '\\','/', ':', '"', '\'':
                    buffer.append('_');
                    break;

                // Replace <newline> and <carriage return> characters with a space
                case '\n', '\r':
                    buffer.append(' ');
                    break;
                default:
                    buffer.append(cur);
            }
        }

        return buffer.toString().trim();
    }

    /**
     * With no separator, pos is -1, so the directory is "" and the constructor throws
     * IllegalArgumentException.
     */
    public static DAVResourcePath createFromFilePath(String filePath) {
        int pos = filePath.lastIndexOf(SEP);
        String directoryPath = filePath.substring(0, pos + SEP_LEN);
        filePath = filePath.substring(pos + SEP_LEN);
        return new DAVResourcePath(directoryPath, filePath);
    }

    public boolean isDirectory () {
        return this.fileName == null;
    }

    public boolean isFile () {
        return this.fileName != null;
    }


    /**
     * Returns a copy of this path moved up one directory.
     */
    public DAVResourcePath getParentDirectoryPath() {
        DAVResourcePath parentDirectoryPath = this.clone();
        parentDirectoryPath.upDirectory();
        return parentDirectoryPath;
    }

    /**
     * Moves this path up one directory.
     * @throws NoSuchElementException if this is the root directory
     */
    public void upDirectory() {
        if (this.directoryPath.length() == SEP_LEN) {
            throw new NoSuchElementException();
        }
        // Searches before the trailing separator. For example, "/a/b/" has length 5, the search
        // starts at index 3 and finds 2, and the length is set to 3, giving "/a/".
        int nextToLastSepPos = this.directoryPath.lastIndexOf(SEP, this.directoryPath.length()-SEP_LEN-SEP_LEN);
        this.directoryPath.setLength(nextToLastSepPos+SEP_LEN);
    }

    public void rootDirectory() {
        // Keeps the file name and drops every directory.
        this.directoryPath.setLength(SEP_LEN);
    }

    public boolean isRootDirectory() {
        return this.directoryPath.length() == SEP_LEN;
    }

    /**
     * Appends the specified subdirectory path to the directory path.
     * @param subdirectoryPath
     */
    public void downDirectory(String subdirectoryPath) {
        subdirectoryPath = StringUtil.trimToNull(subdirectoryPath);
        if (null == subdirectoryPath) {
            return;
        }
        int len = subdirectoryPath.length();
        boolean endsWithSep = subdirectoryPath.endsWith(SEP);

        // A lone "/" adds nothing.
        if (endsWithSep && len == SEP_LEN) {
            return;
        }

        if (subdirectoryPath.startsWith(SEP)) {
            // Only one leading separator is stripped. An input such as "c/d" gets a trailing
            // separator added.
            subdirectoryPath = subdirectoryPath.substring(SEP_LEN);
        }

        this.directoryPath.append(subdirectoryPath);
        if (! endsWithSep) {
            this.directoryPath.append(SEP);
        }
    }

    /**
     * @return A {@link String} object representing the absolute path to the resource.
     */
    public String getFullPath() {
        if (fileName == null) {
            return getDirectoryPath();
        } else {
            return directoryPath.toString() + fileName;
        }
    }

    /**
     * @return A {@link String} object representing the path to the directory, without a trailing '/' character
     * unless it is the root directory.
     */
    public String getDirectoryPath() {
        int len = this.directoryPath.length();
        // For example, "/a/b/" gives "/a/b", while the root stays "/".
        return len == SEP_LEN ? "/" : this.directoryPath.substring(0, len - SEP_LEN);
    }

    /**
     * @return The file name, or {@code null} if this is a directory path.
     */
    public String getFileName() {
        return this.fileName;
    }

    /**
     *
     * @param fileName The file name; it is trimmed and sanitized.
     */
    public void setFileName(String fileName) {
        // A name that is blank after trimming turns the path into a directory path.
        this.fileName = sanitizeFileName(StringUtil.trimToNull(fileName));
    }

    @Override
    public int hashCode() {
        if(this.fileName == null) {
            return this.directoryPath.toString().hashCode();
        } else {
            return (this.directoryPath.toString() + this.fileName).hashCode();
        }
    }

    @Override
    public boolean equals(Object obj) {
        if(obj instanceof DAVResourcePath) {
            DAVResourcePath other = (DAVResourcePath) obj;
            if(! this.directoryPath.toString().equals(other.directoryPath.toString())) {
                return false;
            } else if(this.fileName == null) {
                return other.fileName == null;
            } else {
                return this.fileName.equals(other.fileName);
            }
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        return this.getFullPath();
    }

    /**
     * The clone has its own directoryPath builder, so moving directories on one leaves the other.
     */
    @Override
    public DAVResourcePath clone() {
        try {
            DAVResourcePath clone = (DAVResourcePath)super.clone();
            clone.directoryPath = new StringBuilder(this.directoryPath);
            return clone;
        } catch (CloneNotSupportedException e) {
            throw new UnsupportedOperationException(e);
        }
    }
}

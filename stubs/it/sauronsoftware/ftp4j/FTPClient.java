// Stand-in for ftp4j's FTPClient (not served by Maven Central): hands each call that FTPDownload
// makes on to Apache commons-net's FTPClient.
package it.sauronsoftware.ftp4j;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Hands each call to a commons-net FTPClient; failures come as plain IOException, unlike ftp4j's
 * FTPException.
 */
public class FTPClient {
    public static final int TYPE_BINARY = 2;

    private final org.apache.commons.net.ftp.FTPClient mClient = new org.apache.commons.net.ftp.FTPClient();

    /** Returns the server's welcome lines. */
    public String[] connect(String host, int port) throws IOException {
        mClient.connect(host, port);
        check(mClient.getReplyCode());
        return mClient.getReplyStrings();
    }

    public void login(String user, String password) throws IOException {
        if (!mClient.login(user, password)) throw new IOException("login refused: " + mClient.getReplyString());
    }

    /**
     * Every type but TYPE_BINARY maps to ASCII, so ftp4j's extension-based TYPE_AUTO is lost.
     */
    public void setType(int type) throws IOException {
        mClient.setFileType(type == TYPE_BINARY ? org.apache.commons.net.ftp.FTP.BINARY_FILE_TYPE
                : org.apache.commons.net.ftp.FTP.ASCII_FILE_TYPE);
    }

    public void setPassive(boolean passive) {
        if (passive) mClient.enterLocalPassiveMode(); else mClient.enterLocalActiveMode();
    }

    public void download(String remoteFileName, File localFile) throws IOException {
        try (OutputStream out = new FileOutputStream(localFile)) {
            if (!mClient.retrieveFile(remoteFileName, out)) throw new IOException("download failed: " + mClient.getReplyString());
        }
    }

    public void disconnect(boolean sendQuit) throws IOException {
        if (sendQuit) mClient.logout();
        mClient.disconnect();
    }

    public String currentDirectory() throws IOException {
        String dir = mClient.printWorkingDirectory();
        if (dir == null) throw new IOException(mClient.getReplyString());
        return dir;
    }

    public void changeDirectory(String path) throws IOException {
        if (!mClient.changeWorkingDirectory(path)) throw new IOException(mClient.getReplyString());
    }

    private void check(int reply) throws IOException {
        if (!org.apache.commons.net.ftp.FTPReply.isPositiveCompletion(reply)) {
            mClient.disconnect();
            throw new IOException("FTP server refused connection: " + reply);
        }
    }
}

/*
 * Builds a multipart/form-data request body for Apache HttpClient that holds text form fields
 * followed by one file part. The constructor reads the whole stream into memory, builds the text
 * parts and the file-part header, and adds up the byte size of each piece so getContentLength can
 * report the total before sending. writeTo then sends the text parts, the file header, the file
 * bytes and the closing boundary in that order.
 */
package com.soltabex.share.weibo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.message.BasicHeader;

public class MultipartEntity extends AbstractHttpEntity {

    private static final String BOUNDARY = "--------------et567z";

    private static final String MULTIPART_FORM_DATA = "Multipart/form-data";

    /**
     * The closing delimiter is a CRLF, the boundary with two trailing dashes, and a CRLF. It ends
     * the body after the file bytes.
     */
    private static final byte[] END_DATA = ("\r\n--" + BOUNDARY + "--\r\n").getBytes();

    private InputStream mContent;

    private String mTextContent;

    private String mSplitter;

    /**
     * Total body size in bytes, starting at zero and summed in the constructor from the file, text
     * parts, file header and END_DATA.
     */
    private long mLength;

    private final int BUFFER_SIZE = 2048;

    public MultipartEntity(InputStream is, PostParameter[] params) throws IOException {
        super();
        if (is == null) {
            throw new IllegalArgumentException("stream cannot be null");
        }
        // The stream is read whole here, as available() need not tell its full size.
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        byte[] buffer = new byte[BUFFER_SIZE];
        for (int readLen; (readLen = is.read(buffer, 0, BUFFER_SIZE)) != -1;) {
            file.write(buffer, 0, readLen);
        }
        mContent = new ByteArrayInputStream(file.toByteArray());
        mLength += file.size();

        if (params != null) {
            StringBuilder sb = new StringBuilder();
            // Each parameter becomes its own part: a boundary line, a header naming the field, a
            // blank line, the value and a CRLF. For example, name "status" and value "hi" give the
            // boundary line, the header with name="status", an empty line, then "hi" and a CRLF.
            for (PostParameter entry : params) {
                sb.append("--");
                sb.append(BOUNDARY);
                sb.append("\r\n");
                sb.append("Content-Disposition: form-data; name=\"" + entry.mName + "\"" + "\r\n\r\n");
                sb.append(entry.mValue);
                sb.append("\r\n");
            }
            mTextContent = sb.toString();
            int textLen = 0;
            try {
                // Counted in UTF-8 bytes because writeTo sends the text in UTF-8, so a non-ASCII
                // character counts as more than one.
                textLen = mTextContent.getBytes("UTF-8").length;
            } catch (UnsupportedEncodingException e) {
            }
            mLength += textLen;
        }
        StringBuilder split = new StringBuilder();
        split.append("--");
        split.append(BOUNDARY);
        split.append("\r\n");
        // writeTo sends this header between the text parts and the raw file bytes. The file name
        // and image type are fixed, whatever the stream holds.
        split.append("Content-Disposition: form-data;name=\"pic\";filename=\"WaCai\"\r\n");
        split.append("Content-Type: image/*\r\n\r\n");
        mSplitter = split.toString();
        // The header is plain ASCII, so its character count equals its byte count.
        mLength += mSplitter.length();
        mLength += END_DATA.length;
    }

    @Override
    public Header getContentType() {
        return new BasicHeader("Content-Type", MULTIPART_FORM_DATA + "; boundary=" + BOUNDARY);
    }

    @Override
    public boolean isRepeatable() {
        // The first writeTo drains mContent, so the body can be sent only once.
        return false;
    }

    @Override
    public InputStream getContent() throws IOException, IllegalStateException {
        return null;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        if (outstream == null) {
            throw new IllegalArgumentException("Output stream may not be null");
        }
        // The write order here must match the pieces summed into mLength, or the declared length
        // would not fit the bytes sent.
        if (mTextContent != null) {
            outstream.write(mTextContent.getBytes("UTF-8"));
        }
        outstream.write(mSplitter.getBytes());

        byte[] buffer = new byte[BUFFER_SIZE];
        // Loops until read returns -1; a zero-length read writes nothing.
        for (int readLen = 0; readLen != -1;) {
            readLen = mContent.read(buffer, 0, BUFFER_SIZE);
            if (readLen > 0) {
                outstream.write(buffer, 0, readLen);
            }
        }
        outstream.write(END_DATA);
        outstream.flush();
    }

    @Override
    public boolean isStreaming() {
        return false;
    }

    @Override
    public long getContentLength() {
        return mLength;
    }

}

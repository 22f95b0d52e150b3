/*
 * Abstracts file access by name: implementations open streams over stored files and bundled
 * assets, open a writable stream, resolve a File handle and report whether a file exists.
 */
package com.DrameRia.Helper.Rest;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface FileIO {

    public InputStream readFile(String fileName) throws IOException;

    public InputStream readAsset(String fileName) throws IOException;

    public OutputStream writeFile(String fileName) throws IOException;

    public File returnFile(String fileName);

    boolean fileExsist(String f);
}

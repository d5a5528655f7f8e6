/*
 * Keeps one ConfigurationResponse in the app-private file workstationConfiguration.bin using Java
 * object serialization. save writes the object and deleteFile removes the file. fileExists reads a
 * whole object back to decide whether a usable file is there. The private configuration field is
 * never assigned in this class, so it stays null and get reads the file again on every call. These
 * methods share only the file name, so a save has to happen before get can succeed.
 */
package com.quarero.enterprisemobile;

import android.content.Context;

import com.quarero.app.webservices.response.ConfigurationResponse;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class WorkstationConfigurationProvider {
    private static ConfigurationResponse configuration;

    static String fileName = "workstationConfiguration.bin";

    /**
     * Returns true only when the file opens and a ConfigurationResponse is read from it. A missing
     * file, damaged data or a class that no longer matches all give false. Errors while closing
     * are ignored.
     */
    public static boolean fileExists(Context context) {

        ObjectInputStream input = null;
        FileInputStream file = null;

        boolean fileExists = false;

        try {
            file = context.openFileInput(fileName);
            input = new ObjectInputStream(file);

            ConfigurationResponse workstationConfiguration = (ConfigurationResponse) input.readObject();

            fileExists = true;
        } catch (Exception e) {
            fileExists = false;
        } finally {
            try {
                if (input != null)
                    input.close();

                if (file != null)
                    file.close();
            } catch (IOException e) {
            }
        }

        return fileExists;
    }

    /**
     * Returns false both when there was nothing to delete and when deleting threw.
     */
    public static boolean deleteFile(Context context) {
        boolean fileDeleted = false;

        try {
            fileDeleted = context.deleteFile(fileName);
        }catch(Exception e) {
            fileDeleted = false;
        }

        return fileDeleted;
    }

    /**
     * MODE_PRIVATE replaces any earlier file. The object and everything it holds must be
     * Serializable, or writeObject throws NotSerializableException. Write errors reach the caller.
     */
    public static void save(Context context, ConfigurationResponse workstationConfiguration) throws IOException {

        FileOutputStream fileOut = null;
        ObjectOutputStream out = null;
        try {
            fileOut = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            out = new ObjectOutputStream(fileOut);
            out.writeObject(workstationConfiguration);
        } finally {
            // Closing the object stream also closes fileOut, so the second close is a repeat that
            // does no harm.
            if (out != null)
                out.close();

            if (fileOut != null)
                fileOut.close();
        }
    }

    /**
     * When no file has been saved, this throws FileNotFoundException. A damaged file throws
     * IOException, and an unknown class throws ClassNotFoundException. The catch blocks pass each
     * of these on unchanged.
     */
    public static ConfigurationResponse get(Context context) throws IOException, ClassNotFoundException {
        ObjectInputStream input = null;
        FileInputStream file = null;

        if(configuration == null){
            try {
                file = context.openFileInput(fileName);
                input = new ObjectInputStream(file);

                ConfigurationResponse workstationConfiguration = (ConfigurationResponse) input.readObject();

                return workstationConfiguration;
            } catch (FileNotFoundException e) {
                throw e;
            } catch (IOException e) {
                throw e;
            } finally {
                if (input != null)
                    input.close();

                if (file != null)
                    file.close();
            }
        }

        return configuration;
    }
}

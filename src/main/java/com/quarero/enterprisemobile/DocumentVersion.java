/*
 * Plain record for one document's file data and version details. Helper sorts these by Descr and
 * filters them by BrandId.
 */
package com.quarero.enterprisemobile;

public class DocumentVersion {
    public long fileSize;
    public byte[] file;
    public String FileName;
    public String DeviceFileName;
    public String CurrentFileName;
    public String VersionNumber;
    public String CurrentVersionNumber;
    public String Descr;
    public boolean RequiresUpdate;
    public String BrandId;
}

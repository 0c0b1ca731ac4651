/*
 * Carries one lock's data: identifiers, names, version strings, many int status and setting
 * values, key and password strings, and a creation time. It implements Parcelable so a Lock can be
 * passed inside Android Intents and Bundles. The full constructor covers the thirty-five stored
 * fields. isCheck and isNewOTA are outside that constructor but travel through the parcel.
 * writeToParcel and the Parcel constructor must handle fields in exactly the same order and with
 * matching types, or every later field is read from the wrong bytes. setWXBVersion normalizes the
 * value it receives, but both constructors store WXBVersion as given.
 */
package com.telretec.lock.db;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class Lock implements Parcelable {
    /**
     * A boxed Long so it can be null; writeToParcel uses writeValue for it for that reason.
     */
    private Long id;
    /**
     * Any of the String fields may be null. writeString and readString carry null through the
     * parcel unchanged.
     */
    private String SerialNumber;
    private String baddr;
    private String Name;
    private String ModelNumber;
    private String FirmwareVersion;
    private String ZBVersion;
    private String FBVersion;
    private String WXBVersion;
    private String PairCode;
    /**
     * The int fields default to 0 when the no-argument constructor is used.
     */
    private int Status;
    private int RemainPower;
    private int FSStatus;
    private int LHQStatus;
    private int YSStatus;
    private int XSStatus;
    private int YSCRStatus;
    private int FCKG;
    private int DZFS;
    private int BackLockStatus;
    private String ManagePwd;
    private String LockNickName;
    private String SiteKey;
    private String PEK;
    /**
     * May be null; the parcel encodes null as -1.
     */
    private Date CreateTime;
    private String BUUID;
    private int lockLanguage;
    private int lockVolume;
    private int tdType;
    private int djType;
    private int gbaType;
    private int safeType;
    private int ccStatus;
    private int fcbj;
    private int tbydSet;

    /**
     * Not a constructor parameter, so it is false unless set. It is parcelled as the
     * second-to-last byte.
     */
    private boolean isCheck;

    /**
     * Like isCheck, it starts false and is parcelled as the last byte.
     */
    private boolean isNewOTA;

    public boolean isNewOTA() {
        return isNewOTA;
    }

    public void setNewOTA(boolean newOTA) {
        isNewOTA = newOTA;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    /**
     * Leaves every reference field null, every int 0 and both flags false.
     */
    public Lock() {
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getModelNumber() {
        return ModelNumber;
    }

    public void setModelNumber(String modelNumber) {
        ModelNumber = modelNumber;
    }

    public String getFirmwareVersion() {
        return FirmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        FirmwareVersion = firmwareVersion;
    }

    public String getZBVersion() {
        return ZBVersion;
    }

    public void setZBVersion(String ZBVersion) {
        this.ZBVersion = ZBVersion;
    }

    public String getFBVersion() {
        return FBVersion;
    }

    public void setFBVersion(String FBVersion) {
        this.FBVersion = FBVersion;
    }

    public String getWXBVersion() {
        return WXBVersion;
    }

    /**
     * Adds a dot after the first character when the value has none. "12" becomes "1.2" and "305"
     * becomes "3.05", while "1.2" is kept as is. The value must not be null, because contains is
     * called on it. A value without a dot must have at least one character, because insert at
     * index 1 needs a length of at least 1.
     */
    public void setWXBVersion(String WXBVersion) {
        if (WXBVersion.contains(".")) {
            this.WXBVersion = WXBVersion;
        } else {
            StringBuilder stringBuilder = new StringBuilder(WXBVersion);
            stringBuilder.insert(1, ".");
            this.WXBVersion = stringBuilder.toString();
        }

    }

    public String getPairCode() {
        return PairCode;
    }

    public void setPairCode(String pairCode) {
        PairCode = pairCode;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public int getRemainPower() {
        return RemainPower;
    }

    public void setRemainPower(int remainPower) {
        RemainPower = remainPower;
    }

    public int getFSStatus() {
        return FSStatus;
    }

    public void setFSStatus(int FSStatus) {
        this.FSStatus = FSStatus;
    }

    public int getLHQStatus() {
        return LHQStatus;
    }

    public void setLHQStatus(int LHQStatus) {
        this.LHQStatus = LHQStatus;
    }

    public int getYSStatus() {
        return YSStatus;
    }

    public void setYSStatus(int YSStatus) {
        this.YSStatus = YSStatus;
    }

    public int getXSStatus() {
        return XSStatus;
    }

    public void setXSStatus(int XSStatus) {
        this.XSStatus = XSStatus;
    }

    public int getYSCRStatus() {
        return YSCRStatus;
    }

    public void setYSCRStatus(int YSCRStatus) {
        this.YSCRStatus = YSCRStatus;
    }

    public int getFCKG() {
        return FCKG;
    }

    public void setFCKG(int FCKG) {
        this.FCKG = FCKG;
    }

    public int getDZFS() {
        return DZFS;
    }

    public void setDZFS(int DZFS) {
        this.DZFS = DZFS;
    }

    public int getBackLockStatus() {
        return BackLockStatus;
    }

    public void setBackLockStatus(int backLockStatus) {
        BackLockStatus = backLockStatus;
    }

    public String getManagePwd() {
        return ManagePwd;
    }

    public void setManagePwd(String managePwd) {
        ManagePwd = managePwd;
    }

    public String getLockNickName() {
        return LockNickName;
    }

    public void setLockNickName(String lockNickName) {
        LockNickName = lockNickName;
    }

    public String getSerialNumber() {
        return SerialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        SerialNumber = serialNumber;
    }

    public String getSiteKey() {
        return SiteKey;
    }

    public void setSiteKey(String siteKey) {
        SiteKey = siteKey;
    }

    public String getPEK() {
        return PEK;
    }

    public void setPEK(String PEK) {
        this.PEK = PEK;
    }

    public Date getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(Date createTime) {
        CreateTime = createTime;
    }

    public String getBUUID() {
        return BUUID;
    }

    public void setBUUID(String BUUID) {
        this.BUUID = BUUID;
    }

    /**
     * Returns null when no id has been assigned.
     */
    public Long getId() {
        return this.id;
    }

    /**
     * Takes a primitive and autoboxes it. A call with a literal null resolves to the Long overload
     * below, because null cannot convert to long.
     */
    public void setId(long id) {
        this.id = id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBaddr() {
        return baddr;
    }

    public void setBaddr(String baddr) {
        this.baddr = baddr;
    }

    public int getLockLanguage() {
        return lockLanguage;
    }

    public void setLockLanguage(int lockLanguage) {
        this.lockLanguage = lockLanguage;
    }

    public int getLockVolume() {
        return lockVolume;
    }

    public void setLockVolume(int lockVolume) {
        this.lockVolume = lockVolume;
    }

    public int getTdType() {
        return tdType;
    }

    public void setTdType(int tdType) {
        this.tdType = tdType;
    }

    public int getDjType() {
        return djType;
    }

    public void setDjType(int djType) {
        this.djType = djType;
    }

    public int getGbaType() {
        return gbaType;
    }

    public void setGbaType(int gbaType) {
        this.gbaType = gbaType;
    }

    public int getSafeType() {
        return safeType;
    }

    public void setSafeType(int safeType) {
        this.safeType = safeType;
    }

    public int getCcStatus() {
        return ccStatus;
    }

    public void setCcStatus(int ccStatus) {
        this.ccStatus = ccStatus;
    }

    public int getFcbj() {
        return fcbj;
    }

    public void setFcbj(int fcbj) {
        this.fcbj = fcbj;
    }

    public int getTbydSet() {
        return tbydSet;
    }

    public void setTbydSet(int tbydSet) {
        this.tbydSet = tbydSet;
    }

    /**
     * Assigns each stored field directly. WXBVersion therefore skips the dot insertion done by
     * setWXBVersion, and isCheck and isNewOTA stay false.
     */
    public Lock(Long id, String SerialNumber, String baddr, String Name, String ModelNumber, String FirmwareVersion, String ZBVersion, String FBVersion, String WXBVersion, String PairCode, int Status, int RemainPower, int FSStatus, int LHQStatus, int YSStatus, int XSStatus, int YSCRStatus, int FCKG, int DZFS, int BackLockStatus, String ManagePwd, String LockNickName, String SiteKey, String PEK, Date CreateTime, String BUUID, int lockLanguage, int lockVolume, int tdType, int djType, int gbaType, int safeType, int ccStatus, int fcbj, int tbydSet) {
        this.id = id;
        this.SerialNumber = SerialNumber;
        this.baddr = baddr;
        this.Name = Name;
        this.ModelNumber = ModelNumber;
        this.FirmwareVersion = FirmwareVersion;
        this.ZBVersion = ZBVersion;
        this.FBVersion = FBVersion;
        this.WXBVersion = WXBVersion;
        this.PairCode = PairCode;
        this.Status = Status;
        this.RemainPower = RemainPower;
        this.FSStatus = FSStatus;
        this.LHQStatus = LHQStatus;
        this.YSStatus = YSStatus;
        this.XSStatus = XSStatus;
        this.YSCRStatus = YSCRStatus;
        this.FCKG = FCKG;
        this.DZFS = DZFS;
        this.BackLockStatus = BackLockStatus;
        this.ManagePwd = ManagePwd;
        this.LockNickName = LockNickName;
        this.SiteKey = SiteKey;
        this.PEK = PEK;
        this.CreateTime = CreateTime;
        this.BUUID = BUUID;
        this.lockLanguage = lockLanguage;
        this.lockVolume = lockVolume;
        this.tdType = tdType;
        this.djType = djType;
        this.gbaType = gbaType;
        this.safeType = safeType;
        this.ccStatus = ccStatus;
        this.fcbj = fcbj;
        this.tbydSet = tbydSet;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue records a type tag as well as the value, so a null id can be told apart from
        // a number when read back.
        dest.writeValue(this.id);
        dest.writeString(this.SerialNumber);
        dest.writeString(this.baddr);
        dest.writeString(this.Name);
        dest.writeString(this.ModelNumber);
        dest.writeString(this.FirmwareVersion);
        dest.writeString(this.ZBVersion);
        dest.writeString(this.FBVersion);
        dest.writeString(this.WXBVersion);
        dest.writeString(this.PairCode);
        dest.writeInt(this.Status);
        dest.writeInt(this.RemainPower);
        dest.writeInt(this.FSStatus);
        dest.writeInt(this.LHQStatus);
        dest.writeInt(this.YSStatus);
        dest.writeInt(this.XSStatus);
        dest.writeInt(this.YSCRStatus);
        dest.writeInt(this.FCKG);
        dest.writeInt(this.DZFS);
        dest.writeInt(this.BackLockStatus);
        dest.writeString(this.ManagePwd);
        dest.writeString(this.LockNickName);
        dest.writeString(this.SiteKey);
        dest.writeString(this.PEK);
        // The time is written as epoch milliseconds, with -1 standing for a null date.
        dest.writeLong(this.CreateTime != null ? this.CreateTime.getTime() : -1);
        dest.writeString(this.BUUID);
        dest.writeInt(this.lockLanguage);
        dest.writeInt(this.lockVolume);
        dest.writeInt(this.tdType);
        dest.writeInt(this.djType);
        dest.writeInt(this.gbaType);
        dest.writeInt(this.safeType);
        dest.writeInt(this.ccStatus);
        dest.writeInt(this.fcbj);
        dest.writeInt(this.tbydSet);
        // Each flag takes one byte: 1 for true, 0 for false.
        dest.writeByte(this.isCheck ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isNewOTA ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them: id, the strings and ints up to
     * BackLockStatus, the four key and password strings, the time, BUUID, the nine setting ints,
     * then the two flag bytes.
     */
    protected Lock(Parcel in) {
        // readValue returns null when null was written, which keeps id a nullable Long.
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.SerialNumber = in.readString();
        this.baddr = in.readString();
        this.Name = in.readString();
        this.ModelNumber = in.readString();
        this.FirmwareVersion = in.readString();
        this.ZBVersion = in.readString();
        this.FBVersion = in.readString();
        this.WXBVersion = in.readString();
        this.PairCode = in.readString();
        this.Status = in.readInt();
        this.RemainPower = in.readInt();
        this.FSStatus = in.readInt();
        this.LHQStatus = in.readInt();
        this.YSStatus = in.readInt();
        this.XSStatus = in.readInt();
        this.YSCRStatus = in.readInt();
        this.FCKG = in.readInt();
        this.DZFS = in.readInt();
        this.BackLockStatus = in.readInt();
        this.ManagePwd = in.readString();
        this.LockNickName = in.readString();
        this.SiteKey = in.readString();
        this.PEK = in.readString();
        // Read into a local first so the -1 marker can be turned back into null instead of a Date.
        long tmpCreateTime = in.readLong();
        this.CreateTime = tmpCreateTime == -1 ? null : new Date(tmpCreateTime);
        this.BUUID = in.readString();
        this.lockLanguage = in.readInt();
        this.lockVolume = in.readInt();
        this.tdType = in.readInt();
        this.djType = in.readInt();
        this.gbaType = in.readInt();
        this.safeType = in.readInt();
        this.ccStatus = in.readInt();
        this.fcbj = in.readInt();
        this.tbydSet = in.readInt();
        // Any nonzero byte reads as true, mirroring the 1/0 encoding in writeToParcel.
        this.isCheck = in.readByte() != 0;
        this.isNewOTA = in.readByte() != 0;
    }

    /**
     * Android locates this factory through the public static field named CREATOR when it rebuilds
     * a Lock from a parcel.
     */
    public static final Parcelable.Creator<Lock> CREATOR = new Parcelable.Creator<Lock>() {
        @Override
        public Lock createFromParcel(Parcel source) {
            // Delegates to the Parcel constructor, which keeps all reading logic in one place.
            return new Lock(source);
        }

        @Override
        public Lock[] newArray(int size) {
            // Returns an array of the requested length with every element null.
            return new Lock[size];
        }
    };
}

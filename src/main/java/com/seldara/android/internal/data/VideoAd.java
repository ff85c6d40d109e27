/*
 * Pairs a cache-endpoint ad with its local file and flattens both into a Parcel. writeToParcel and
 * CREATOR must write and read the same fields in the same order, or every later field is read from
 * the wrong place.
 */
package com.seldara.android.internal.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * A video ad with its downloaded file.
 */
public final class VideoAd implements Parcelable {

  public final CacheItem ad;
  public final File file;

  public VideoAd(CacheItem ad, File file) {
    this.ad = ad;
    this.file = file;
  }

  /**
   * False both when no file was given and when the file no longer exists on disk.
   */
  public boolean hasFile() {
    return file != null && file.exists();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(ad.cid);
    dest.writeInt(ad.exitDelay);
    dest.writeString(ad.videoUrl);
    dest.writeString(ad.clickUrl);
    dest.writeString(ad.title);
    // The file goes in as its path string, or null when there is none; createFromParcel rebuilds
    // it as a File and reads the ad's fields back into a fresh CacheItem.
    dest.writeString(file == null ? null : file.getPath());
  }

  public static final Creator<VideoAd> CREATOR = new Creator<VideoAd>() {
    @Override
    public VideoAd createFromParcel(Parcel in) {
      CacheItem ad = new CacheItem();
      ad.cid = in.readLong();
      ad.exitDelay = in.readInt();
      ad.videoUrl = in.readString();
      ad.clickUrl = in.readString();
      ad.title = in.readString();
      String path = in.readString();
      return new VideoAd(ad, path == null ? null : new File(path));
    }

    @Override
    public VideoAd[] newArray(int size) {
      return new VideoAd[size];
    }
  };
}

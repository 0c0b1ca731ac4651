/*
 * Reply model for the message list: the unread count plus a list of Msglist items. Msglist
 * implements Parcelable so that one item can be passed between Android components. writeToParcel
 * and the Parcel constructor must handle the same fields in the same order. The boolean isChecked
 * travels as a single byte.
 */
package com.telretec.lock.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class MessageListData {
	/**
	 * {"noreadmessagenum":1,
	 * "msglist":[{"createtime":"yyyy-mm-dd hh:mm:ss",
	 * "content":"锁已添加成功",
	 * "isread":0,
	 * "invitetype":0,
	 * "msgtype":3,
	 * "title":"",
	 * "msgid":1582,
	 * "invitestatus":0}]}
	 */

	public int noreadmessagenum;
	public List<Msglist> msglist;

	public int getNoreadmessagenum() {
		return noreadmessagenum;
	}

	public void setNoreadmessagenum(int noreadmessagenum) {
		this.noreadmessagenum = noreadmessagenum;
	}

	public List<Msglist> getMsglist() {
		return msglist;
	}

	public void setMsglist(List<Msglist> msglist) {
		this.msglist = msglist;
	}

	public static class Msglist implements Parcelable {


		/**
		 * 是否选中用来判断是否需要删除（该字段不上传，本地使用）(让对象实现Parcelable接口是为了让点击传值)
		 * isChecked
		 * msgid
		 * msgtype
		 * title
		 * content
		 * createtime
		 * invitetype
		 * isread
		 * invitestatus
		 */

		public boolean isChecked;

		public int msgid;
		public int msgtype;
		public String title;
		public String content;
		public String createtime;
		public int invitetype;
		public int isread;
		public int invitestatus;



		public Msglist() {
		}

		@Override
		public int describeContents() {
			// No file descriptors are written, so no special content flags are reported.
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Written as one byte, 1 for true and 0 for false; the reader treats any nonzero byte
			// as true.
			dest.writeByte(this.isChecked ? (byte) 1 : (byte) 0);
			dest.writeInt(this.msgid);
			dest.writeInt(this.msgtype);
			dest.writeString(this.title);
			dest.writeString(this.content);
			dest.writeString(this.createtime);
			dest.writeInt(this.invitetype);
			dest.writeInt(this.isread);
			dest.writeInt(this.invitestatus);
		}

		protected Msglist(Parcel in) {
			// Fields are read in exactly the order writeToParcel wrote them. A new field must be
			// added at the same position in both methods, or every later field is read shifted.
			this.isChecked = in.readByte() != 0;
			this.msgid = in.readInt();
			this.msgtype = in.readInt();
			this.title = in.readString();
			this.content = in.readString();
			this.createtime = in.readString();
			this.invitetype = in.readInt();
			this.isread = in.readInt();
			this.invitestatus = in.readInt();
		}

		/**
		 * Android looks up this static CREATOR field to rebuild Msglist objects from a Parcel, and
		 * uses newArray for typed arrays.
		 */
		public static final Parcelable.Creator<Msglist> CREATOR = new Parcelable.Creator<Msglist>() {
			@Override
			public Msglist createFromParcel(Parcel source) {
				return new Msglist(source);
			}

			@Override
			public Msglist[] newArray(int size) {
				return new Msglist[size];
			}
		};
	}
}

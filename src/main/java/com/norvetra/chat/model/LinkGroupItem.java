/*
 * A group of link items with an id and class name, made Parcelable so Android can pass it between
 * components. writeToParcel writes id, class name and list in that order, and the private Parcel
 * constructor, reached through CREATOR, reads them back in the same order.
 */
package com.norvetra.chat.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class LinkGroupItem implements Parcelable {
	
	private String id;
	private String className;	
	private ArrayList<LinkItem> linkList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public ArrayList<LinkItem> getLinkList() {
		return linkList;
	}

	public void setLinkList(ArrayList<LinkItem> linkList) {
		this.linkList = linkList;
	}
	public LinkGroupItem() {  
		super();
	}  

    private LinkGroupItem(Parcel in) {
        id = in.readString();  
        className = in.readString();
        // The LinkItem class loader lets the list's entries be rebuilt; any new field must be
        // written and read at the same position in both methods.
        linkList = in.readArrayList(LinkItem.class.getClassLoader());  
    }
    @Override  
    public int describeContents(){
    	return 0;  
    }  
    @Override  
    public void writeToParcel(Parcel out, int flags) {  
        out.writeString(id);  
        out.writeString(className); 
        out.writeList(linkList);  
    }  
   
    public static final Parcelable.Creator<LinkGroupItem> CREATOR = new Parcelable.Creator<LinkGroupItem>() {      
       
        public LinkGroupItem createFromParcel(Parcel in) {  
            return new LinkGroupItem(in);
        }  
  
        public LinkGroupItem[] newArray(int size) {  
            return new LinkGroupItem[size];  
        }  
    };  
}

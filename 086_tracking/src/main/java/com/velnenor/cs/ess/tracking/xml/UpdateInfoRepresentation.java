/*
 * Holds an update description that JAXB maps to and from an XML document whose root element is
 * updateinfo. The outer class has no accessor-type annotation, so JAXB's default binds its public
 * getter/setter pairs, and each @XmlElement on a getter gives the lowercase element name. The
 * nested file type instead binds its private fields directly. Apart from the file list, every
 * value is an unchecked string that is stored and returned unchanged.
 */
package com.velnenor.cs.ess.tracking.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "updateinfo")
public class UpdateInfoRepresentation
{
	private String aId;
	private String aUpdateUrl;
	private String aServiceType;
	private String aMetaServiceKey;
	private String aCDFId;
	private String aCDFRev;
	private String aMSCDFId;
	private String aMSCDFRev;
	private String aSWId;
	private String aSWVer;
	private String aBuildVariant;
	private String aDomain;
	private String aSalesItem;
	/**
	 * Starts as an empty list rather than null, so getFiles on a newly built object can be
	 * iterated or appended to without a null check.
	 */
	private ArrayList<UpdateFile> aFiles = new ArrayList<>();

	@XmlElement(name = "id")
	public String getId()
	{
		return aId;
	}

	public void setId(final String id)
	{
		aId = id;
	}

	@XmlElement(name = "updateurl")
	public String getUpdateurl()
	{
		return aUpdateUrl;
	}

	public void setUpdateurl(final String updateurl)
	{
		aUpdateUrl = updateurl;
	}

	@XmlElement(name = "servicetype")
	public String getServicetype()
	{
		return aServiceType;
	}

	public void setServicetype(final String servicetype)
	{
		aServiceType = servicetype;
	}

	@XmlElement(name = "metaservicekey")
	public String getMetaservicekey()
	{
		return aMetaServiceKey;
	}

	public void setMetaservicekey(final String metaservicekey)
	{
		aMetaServiceKey = metaservicekey;
	}

	@XmlElement(name = "cdfid")
	public String getCdfid()
	{
		return aCDFId;
	}

	public void setCdfid(final String cdfid)
	{
		aCDFId = cdfid;
	}

	@XmlElement(name = "cdfrev")
	public String getCdfrev()
	{
		return aCDFRev;
	}

	public void setCdfrev(final String cdfrev)
	{
		aCDFRev = cdfrev;
	}

	@XmlElement(name = "mscdfid")
	public String getMscdfid()
	{
		return aMSCDFId;
	}

	public void setMscdfid(final String mscdfid)
	{
		aMSCDFId = mscdfid;
	}

	@XmlElement(name = "mscdfrev")
	public String getMscdfrev()
	{
		return aMSCDFRev;
	}

	public void setMscdfrev(final String mscdfrev)
	{
		aMSCDFRev = mscdfrev;
	}

	@XmlElement(name = "swid")
	public String getSwid()
	{
		return aSWId;
	}

	public void setSwid(final String swid)
	{
		aSWId = swid;
	}

	@XmlElement(name = "swver")
	public String getSwver()
	{
		return aSWVer;
	}

	public void setSwver(final String swver)
	{
		aSWVer = swver;
	}

	@XmlElement(name = "buildvariant")
	public String getBuildvariant()
	{
		return aBuildVariant;
	}

	public void setBuildvariant(final String buildvariant)
	{
		aBuildVariant = buildvariant;
	}

	@XmlElement(name = "domain")
	public String getDomain()
	{
		return aDomain;
	}

	public void setDomain(final String domain)
	{
		aDomain = domain;
	}

	@XmlElement(name = "salesitem")
	public String getSalesitem()
	{
		return aSalesItem;
	}

	public void setSalesitem(final String salesitem)
	{
		aSalesItem = salesitem;
	}

	/**
	 * Because this is a list with no wrapper annotation, each entry is written as its own sibling
	 * element named files rather than nested inside one container.
	 */
	@XmlElement(name = "files")
	public List<UpdateFile> getFiles()
	{
		return aFiles;
	}

	/**
	 * Replaces the whole list, and later changes to the passed list show through getFiles; passing
	 * null makes getFiles return null.
	 */
	public void setFiles(final ArrayList<UpdateFile> files)
	{
		aFiles = files;
	}

	/**
	 * This root name applies only when a file is marshalled on its own; inside updateinfo each
	 * entry takes the name files from the getter above.
	 */
	@XmlRootElement(name = "file")
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class UpdateFile
	{
		@XmlElement(name = "id")
		private String aFileId;
		@XmlElement(name = "type")
		private String aFileType;
		/**
		 * A primitive int, so when the size element is absent it stays 0; for example,
		 * <size>2048</size> reads in as 2048.
		 */
		@XmlElement(name = "size")
		private int aSize;
		@XmlElement(name = "name")
		private String aFilename;

		public String getId()
		{
			return aFileId;
		}

		public void setId(final String id)
		{
			aFileId = id;
		}

		public String getType()
		{
			return aFileType;
		}

		public void setType(final String type)
		{
			aFileType = type;
		}

		public int getSize()
		{
			return aSize;
		}

		public void setSize(final int size)
		{
			aSize = size;
		}

		public String getName()
		{
			return aFilename;
		}

		public void setName(final String filename)
		{
			aFilename = filename;
		}
	}
}

/*
 * Turns the description of a distributed file into a GetFileContent2Response that lists a download
 * URL, length and checksum for each part. The totals come straight from the file info. The
 * UrlBuilder builds each part URL from the apk id, the file's chunk size and the part's position.
 */
package com.velnenor.cs.ma.download.communication;

import com.sonyericsson.cs.ma3.common.communication.serviceclient.GetFileContent2Response;
import com.sonyericsson.cs.ma3.common.data.ng.DistributedFileInfo;
import com.sonyericsson.cs.ma3.common.data.ng.DistributedFilePartInfo;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataFilePart;
import com.velnenor.cs.ma3.serviceclient.core.communication.UrlBuilder;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

class NGFileContentInfoGetter {
	
	private final UrlBuilder aUrlBuilder;

	NGFileContentInfoGetter(UrlBuilder urlBuilder) {
		super();
		aUrlBuilder  = urlBuilder;
	}
	
	GetFileContent2Response createGetFileContent2Response(long apkId, DistributedFileInfo distributedFileInfo) {
		
		long totalSize = distributedFileInfo.getLength();
		long totalCheckSum = distributedFileInfo.getChecksum();
		
		long chunkSize = distributedFileInfo.getChunkSize();

		List<DataFilePart> containerList = new ArrayList<DataFilePart>();
		
		// Part numbers start at 1. For a file with three parts, URLs are built for parts 1, 2 and
		// 3, each with a total of 3.
		int i = 1;
		List<DistributedFilePartInfo> fileParts = distributedFileInfo.getFileParts();
		int noFileParts = fileParts.size();
		DataFilePart dataFilePart;
		long partSize;
		long checksum;
		URL url;
		for (DistributedFilePartInfo distributedFilePartInfo : fileParts) {
			partSize = distributedFilePartInfo.getLength();
			checksum = distributedFilePartInfo.getChecksum();
			url = aUrlBuilder.buildFilePartUrl(apkId, chunkSize, i, noFileParts);
			dataFilePart = new DataFilePart(url,
					partSize, 
					checksum);
			// Parts keep the order given by getFileParts; an empty part list gives a response with
			// no parts.
			containerList.add(dataFilePart);
			i++;
		}
		
		GetFileContent2Response fileContentInfo = new GetFileContent2Response(
				totalSize, 
				totalCheckSum, 
				containerList);
		
		return fileContentInfo;
	}
	
	
}

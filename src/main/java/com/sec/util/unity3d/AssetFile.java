/*
 * Opens one or more files, or zip entries, as a single concatenated byte stream and parses the
 * asset layout from it. load() reads the header first, then switches the stream to little-endian
 * and fills the type tree and object path table in the order the header's format needs. For format
 * 8 the metadata sits near the end of the stream, so the stream is rebuilt afterwards from the
 * kept file paths or zip entries. The objTable stays null until load() runs, so getPaths() needs
 * load() first.
 */
package com.sec.util.unity3d;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class AssetFile {
	
	private AssetHeader header;
	private ObjectPathTable objTable;
	private TypeTree typeTree;
	
	
	//反序列化资源对象需要反复读取文件，需备份InputStream的数据来源，重新初始化InputStream时用到
	private ZipFile zipFileBackUp = null;
	private List<ZipEntry> entryListBackUp = null;
	private List<String> filePathListBackUp = null;
	
	/**
	 * Shared cursor over the concatenated input; replaced, not rewound, by reOpenInputStream.
	 */
	U3DInputStream in;
	
	public AssetFile(String filePath) throws IOException {
		List<FileInputStream> inList = new ArrayList<FileInputStream>();
		// A single path still goes through SequenceInputStream so every constructor produces the
		// same stream shape.
		inList.add(new FileInputStream(new File(filePath)));
		this.in = new U3DInputStream(new SequenceInputStream(Collections
				.enumeration(inList)));
		
		List<String> filePathList = new ArrayList<String>();
		filePathList.add(filePath);
		this.filePathListBackUp = filePathList;
	}
	
	public AssetFile(List<String> filePathList) throws IOException {
		List<FileInputStream> inList = new ArrayList<FileInputStream>();
		for (String filePath : filePathList){
			inList.add(new FileInputStream(new File(filePath)));
		}
		
		this.in = new U3DInputStream(new SequenceInputStream(Collections
				.enumeration(inList)));
		
		// The caller's list is kept as given, so later changes to it affect reOpenInputStream.
		this.filePathListBackUp = filePathList;
	}

	public AssetFile(ZipFile zipFile, List<ZipEntry> entryList)
			throws IOException {

		List<InputStream> inList = new ArrayList<InputStream>();
		for (ZipEntry entry : entryList){
			// Entries are read back to back in list order, so the list order must match the
			// asset's byte order.
			inList.add(zipFile.getInputStream(entry));
		}

		this.in = new U3DInputStream(new SequenceInputStream(Collections
				.enumeration(inList)));

		this.zipFileBackUp = zipFile;
		this.entryListBackUp = entryList;

	}

	public AssetFile(ZipFile zipFile, ZipEntry entry) throws IOException {

		List<InputStream> inList = new ArrayList<InputStream>();
		inList.add(zipFile.getInputStream(entry));
		

		this.in = new U3DInputStream(new SequenceInputStream(Collections
				.enumeration(inList)));

		this.zipFileBackUp = zipFile;
		
		List<ZipEntry> entryList = new ArrayList<ZipEntry>();
		entryList.add(entry);
		this.entryListBackUp = entryList;

	}
	
	/**
	 * Builds a fresh stream from the zip backup when both zip fields are set, otherwise from the
	 * file paths, after closing the old one; the new U3DInputStream starts at offset 0 and
	 * big-endian.
	 */
	private void reOpenInputStream() throws IOException{
		in.getInputStream().close();

		if (zipFileBackUp != null && entryListBackUp != null){

			List<InputStream> inList = new ArrayList<InputStream>();
			for (ZipEntry entry : entryListBackUp) {
				inList.add(zipFileBackUp.getInputStream(entry));
			}

			this.in = new U3DInputStream(new SequenceInputStream(Collections
					.enumeration(inList)));

		} else if (filePathListBackUp != null){
			
			List<FileInputStream> inList = new ArrayList<FileInputStream>();
			for (String filePath : filePathListBackUp){
				inList.add(new FileInputStream(new File(filePath)));
			}
			
			this.in = new U3DInputStream(new SequenceInputStream(Collections
					.enumeration(inList)));

		}

		// Leaves the cursor 20 bytes into the rebuilt stream, so the offset reads 20 afterwards.
		in.skipByte(20);
	}

	public List<ZipEntry> getEntryList() {
		return entryListBackUp;
	}
	
	public InputStream getInputStream() throws IOException{
		return in.getInputStream();
	}

    public List<ObjectPath> getPaths(){
        return objTable.getPaths();
    }

	public void load() throws IOException{
		
		this.header = new AssetHeader();
		// The header is decoded under the stream's default big-endian order; only after it do
		// reads switch to little-endian.
		header.read(in);
		
		in.setLittleEndian();
		
		this.typeTree = new TypeTree();
		this.objTable = new ObjectPathTable();
		
		
		typeTree.setFormat(header.getFormat());
		
		switch (header.getFormat()){

			case 0x09:

                typeTree.read(in);
                objTable.read(in);

                // Format 9 data begins at the header's data offset; any gap after the tables is
                // skipped, and nothing is skipped if the cursor is already there or past it.
                int skipLen = header.getDataOffset() - in.getOffset();
                if (skipLen > 0) {
                    in.skipByte(skipLen);
                }

                break;

			case 0x08:

				int fileSize = header.getFileSize();
				int metaDataSize = header.getTreeSize();
				int offset = in.getOffset();
				
				// Jumps to where the metadata starts near the end; e.g. fileSize 1000, treeSize
				// 200 and offset 20 give a skip of 781 bytes.
				in.skipByte(fileSize - metaDataSize - offset + 1);
				
				typeTree.read(in);
				objTable.read(in);
				
				// The end-of-stream read has consumed the input, so a new stream is needed before
				// any data can be read.
				reOpenInputStream();
				break;
				
			// Formats 7 and 6 read nothing, leaving the type tree and table freshly constructed
			// but unfilled.
			case 0x07:
				
				break;
			case 0x06:
				break;
        }
	}
	
}

/*
 * Writes a batch of DAV resources to a remote DAV store in two passes. process first calls
 * prepare, which builds each resource's parent directory chain, and then checks each resource in,
 * counting the check-ins that return true. One remote resource object is passed through every
 * call, and its path is reset before each existence check and each mkdir. updateCount keeps
 * growing across repeated process calls on the same instance.
 */
package com.ralnoro.fsd.shared.services.content;

import com.ralnoro.services.webdav.DAVException;
import com.ralnoro.services.webdav.DAVResourceInterface;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WriteDAVResourcesTransaction implements DAVTransaction {
private final List<DAVResource> davResourceList;

private int updateCount = 0;

private static Log mylog = LogFactory.getLog(WriteDAVResourcesTransaction.class);

public WriteDAVResourcesTransaction(DAVResource davResource) {
	// Wraps the single resource in a list of capacity one, so both constructors feed the same
	// list-based code.
	List<DAVResource> list = new ArrayList<DAVResource>(1);
	list.add(davResource);
	this.davResourceList = list;
}

public WriteDAVResourcesTransaction(List<DAVResource> davResourceList) {
	// The list is kept by reference, so changes the caller makes before process change what gets
	// written.
	this.davResourceList = davResourceList;
}

/**
 * Writes the resource.
 *
 * @param davResource
 * @param remoteDAVResource
 * @throws DAVException
 * @throws RemoteException
 */
protected void write(DAVResource davResource, DAVResourceInterface remoteDAVResource)
	throws DAVException, RemoteException {
	davResource.write(remoteDAVResource);
}

protected void prepare(DAVResourceInterface remoteDAVResource)
	throws DAVException, RemoteException {
	for (DAVResource resource : davResourceList) {
		// The resource path's directory part is turned into a directory path, which names the
		// directory that must exist before the resource can be checked in.
		DAVResourcePath path = DAVResourcePath
			.getDirectoryPath(resource.getPath().getDirectoryPath());
		createDirectory(path, remoteDAVResource);
	}
}

protected void createDirectory(DAVResourcePath path, DAVResourceInterface remoteDAVResource)
	throws RemoteException, DAVException {

	// The root always exists.
	if (path.isRootDirectory()) {
		// Ends the recursion, so the root directory is never created.
		return;
	}
	DAVResourcePath parentPath = DAVResourcePath.getDirectoryPath(path.getDirectoryPath())
		.getParentDirectoryPath();
	// The shared remote resource has to point at the parent before checkExists runs against it.
	remoteDAVResource.setPath(parentPath.getDirectoryPath());
	boolean parentExists = ContentServiceUtil.checkExists(parentPath, remoteDAVResource, false);
	if (!parentPath.isRootDirectory() && !parentExists) {
		// Missing ancestors are created deepest-last: for /a/b/ with /a/ absent, the recursion
		// creates /a/ first (its parent is root), then returns to create /a/b/.
		createDirectory(parentPath, remoteDAVResource);
	}
	mylog.info("Creating directory: " + path.getDirectoryPath());
	// The path is set again because the recursive call above left the remote resource pointing at
	// a higher directory.
	remoteDAVResource.setPath(path.getDirectoryPath());
	ContentServiceUtil.mkdir(path, remoteDAVResource);
}

private void processDAVResource(DAVResource davResource, DAVResourceInterface remoteDAVResource)
	throws RemoteException, DAVException {
	if (ContentServiceUtil.checkin(davResource, remoteDAVResource)) {
		// Only check-ins that report true are counted.
		updateCount++;
	}
}

@Override
public void process(DAVResourceInterface remoteDAVResource)
	throws DAVException, RemoteException {
	prepare(remoteDAVResource);
	for (DAVResource davResource : davResourceList) {
		processDAVResource(davResource, remoteDAVResource);
	}
}

public int getUpdateCount() {
	return updateCount;
}
}

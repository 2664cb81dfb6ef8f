/*
 * Exercises DAVContentServiceImpl end to end on the in-memory DAVRepository. It covers writes
 * through WriteDAVResourcesTransaction, rename, copy, locks, soft and permanent delete, version
 * history, refresh merging, stale-edit detection, directory listings, error messages and localized
 * exception text. Each test builds a resource with createDAVResource and then either refreshes it
 * from the store or writes it in a transaction; the helpers below fix that order. The repository
 * and service are instance fields, so JUnit's per-method instances keep stored files from leaking
 * between tests.
 */
package com.ralnoro.fsd.shared.services.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.services.information.DAVRepository;
import com.ralnoro.services.information.InformationService;
import com.ralnoro.services.information.RepositoryDef;
import com.ralnoro.services.information.metadata.Folder;
import com.ralnoro.services.user.UserContext;
import com.ralnoro.services.webdav.DAVResourceInterface;
import com.ralnoro.svcs.authentication.client.SecurityContext;
import com.ralnoro.svcs.authentication.client.SecurityContextHolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

/** The content service as a caller uses it, on the in-memory WebDAV store. */
class DAVContentServiceTest {

    /**
     * Application attribute names start with this prefix, and service attributes such as LOCKED_BY
     * are built by appending a suffix to it.
     */
    private static final String PREFIX = "{urn:app}APP_";
    private static final DAVResourcePath DOCS = DAVResourcePath.getDirectoryPath("/docs");
    private static final DAVResourcePath NOTE = DAVResourcePath.getFilePath("/docs", "note.txt");

    @TempDir
    Path temp;

    /**
     * This service takes its root folder from the repository held by the UserContext; "dav/base"
     * comes back as "/dav/base/".
     */
    private final DAVRepository repository = new DAVRepository("dav/base");
    private final DAVContentServiceImpl service = new DAVContentServiceImpl(new UserContext("ann", repository),
        new InformationService(), new SecurityContext("system"), PREFIX);

    /**
     * Each call writes the text as UTF-8 to its own temp file, so content objects never share a
     * file; the type is always text/plain.
     */
    private DAVResourceContent text(String text) throws Exception {
        File file = Files.createTempFile(temp, "content", ".txt").toFile();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return new FileDAVResourceContent(file, "text/plain");
    }

    /**
     * Create, attach content, then write in a transaction; the resource is returned so tests can
     * inspect its version and change state after the write.
     */
    private DAVResource write(DAVResourcePath path, String user, String content) throws Exception {
        DAVResource resource = service.createDAVResource(path, user, null);
        resource.setContent(text(content));
        service.processTransaction(new WriteDAVResourcesTransaction(resource));
        return resource;
    }

    /**
     * Refreshing with true loads the stored state into a new resource object, which lets a test
     * act as a second user on the same file.
     */
    private DAVResource read(DAVResourcePath path, String user) {
        DAVResource resource = service.createDAVResource(path, user, null);
        service.refresh(resource, true);
        return resource;
    }

    private String content(DAVResourcePath path) throws Exception {
        return service.getContentAsString(path, "UTF-8");
    }

    /**
     * The service wraps failures in DAVContentServiceException, so the tests assert on the wrapped
     * cause.
     */
    private static Throwable cause(Executable call) {
        return assertThrows(DAVContentServiceException.class, call).getCause();
    }

    @Test
    void findsTheRepositoryBothWays() {
        assertEquals("/dav/base/", service.getRootFolderPath());

        DAVRepository defined = new DAVRepository("/content/");
        defined.addRootFolder("Products", new Folder("Products", "http://localhost/content/Products",
            new Folder("content", "http://localhost:8080/content/", null)));
        InformationService informationService = new InformationService();
        // The "bob" UserContext holds no repository, so this service gets its root folder from the
        // repository registered under this definition.
        informationService.addRepository(new RepositoryDef("Content", "localhost", 8080, "web", "dav"), defined);
        DAVContentServiceImpl byDefinition = new DAVContentServiceImpl(new UserContext("bob"), informationService,
            new SecurityContext("system"), PREFIX);
        assertEquals("/content/", byDefinition.getRootFolderPath());
        assertEquals(PREFIX + "LOCKED_BY", byDefinition.getLockedByAttributeName());
        assertTrue(byDefinition.isApplicationAttribute(PREFIX + "ANYTHING"));

        // With no repository in either the UserContext or the InformationService, construction
        // fails with this message.
        assertEquals("DAV service not found", assertThrows(RuntimeException.class,
            () -> new DAVContentServiceImpl(new UserContext("eve"), new InformationService(), null, PREFIX)).getMessage());
    }

    @Test
    void createsDirectoriesAndChecksExistence() {
        DAVResourcePath deep = DAVResourcePath.getDirectoryPath("/docs/2024");
        assertFalse(service.exists(DOCS));
        service.createDirectories(DOCS, deep);
        assertTrue(service.exists(DOCS));
        assertTrue(service.exists(deep));
        // A file path with the same name as an existing directory is not reported as existing,
        // because exists tells files and directories apart.
        assertFalse(service.exists(DAVResourcePath.getFilePath("/docs", "2024")));
        assertFalse(service.exists(NOTE));
        assertEquals(DOCS, deep.getParentDirectoryPath());
        assertEquals("/docs/2024", deep.getDirectoryPath());
    }

    @Test
    void writesANewFileIntoNewDirectoriesAndReadsItBack() throws Exception {
        SecurityContextHolder.setSecurityContext(new SecurityContext("ann"));
        DAVResourcePath path = DAVResourcePath.getFilePath("/docs/2024/march", "plan.txt");
        // The directories /docs/2024/march do not exist yet; the write must create them.
        DAVResource plan = write(path, "ann", "Grüße, plan A");

        // The write must leave the calling thread's security context as it was.
        assertEquals("ann", SecurityContextHolder.getSecurityContext().getId());
        assertFalse(plan.isNew() || plan.isDirty());
        // A newly written file starts at version 1 and is neither new nor dirty after the
        // transaction.
        assertEquals(1, plan.getVersionNumber());
        assertEquals("ann", plan.getCreatedBy());
        assertEquals(DAVResourceChange.CREATED, plan.getChange());
        assertEquals("text/plain", plan.getContentType());
        // 15 is the UTF-8 byte count: "Grüße, plan A" has 13 characters, and ü and ß take two
        // bytes each, giving 13 + 2 = 15.
        assertEquals(15, plan.getFileSize());
        assertEquals("plan.txt", plan.getHistoricalFileName());
        assertEquals("Grüße, plan A", content(path));
        assertEquals("http://localhost/docs/2024/march/plan.txt", service.readURL(path).toString());
        Long lastModified = service.readLastModified(path);
        // The stored modification time must fall within five seconds of now, and both
        // last-modified reads must agree.
        assertTrue(Math.abs(System.currentTimeMillis() - lastModified) < 5000, String.valueOf(lastModified));
        assertEquals(lastModified, service.readDAVResourceLastModified(path));
        // For a missing file, readContent and readURL return null instead of throwing.
        assertNull(service.readContent(NOTE));
        assertNull(service.readURL(NOTE));

        // A file directly under the root directory "/" is written and read the same way.
        DAVResourcePath top = DAVResourcePath.getFilePath("/", "top.txt");
        write(top, "ann", "at the root");
        assertEquals("at the root", content(top));
    }

    @Test
    void renamesAFileAndCopiesOne() throws Exception {
        DAVResource note = write(NOTE, "ann", "original");
        // Changing the file name marks the resource as moved, and the next transaction performs
        // the rename.
        note.setFileName("renamed.txt");
        assertTrue(note.isMoved());
        service.processTransaction(new WriteDAVResourcesTransaction(note));

        DAVResourcePath renamed = DAVResourcePath.getFilePath("/docs", "renamed.txt");
        assertFalse(service.exists(NOTE));
        assertEquals("original", content(renamed));
        assertEquals(renamed, note.getPath());
        // The rename is reported as RENAMED_AND_EDITED and raises the version from 1 to 2.
        assertEquals(DAVResourceChange.RENAMED_AND_EDITED, note.getChange());
        assertEquals(2, note.getVersionNumber());

        // createCopy takes a target directory, content and a new creator; the reread shows the
        // copy as a new file created by bob, with no lock.
        DAVResource copy = note.createCopy(DAVResourcePath.getDirectoryPath("/archive"), service.readContent(renamed), "bob", null);
        service.processTransaction(new WriteDAVResourcesTransaction(copy));
        DAVResourcePath copied = DAVResourcePath.getFilePath("/archive", "renamed.txt");
        assertEquals("original", content(copied));
        DAVResource reread = read(copied, "bob");
        assertEquals("bob", reread.getCreatedBy());
        assertEquals(DAVResourceChange.CREATED, reread.getChange());
        assertNull(reread.getLockedBy());

        copy.setContent(text("edited copy"));
        service.processTransaction(new WriteDAVResourcesTransaction(copy));
        assertEquals("edited copy", content(copied));
        // The copy counts versions on its own, so its second write is version 2 rather than 3.
        assertEquals(2, copy.getVersionNumber());
    }

    @Test
    void locksAndUnlocks() throws Exception {
        DAVResource annNote = write(NOTE, "ann", "text");
        // The owner locks twice, and the version is still 2 after both calls.
        service.lock(annNote);
        assertEquals("ann", annNote.getLockedBy());
        assertEquals(DAVResourceChange.LOCKED, annNote.getChange());
        service.lock(annNote);
        assertEquals(2, annNote.getVersionNumber());

        DAVResource bobNote = read(NOTE, "bob");
        // A lock by another user fails with DAVResourceLockedException naming the owner, and an
        // unlock by a non-owner fails too.
        DAVResourceLockedException locked = (DAVResourceLockedException) cause(() -> service.lock(bobNote));
        assertEquals("The file \"note.txt\" is locked by ann.", locked.getMessage());
        cause(() -> service.unlock(bobNote));
        // forceLock takes the lock away from ann, and forceUnlock later clears bob's lock from
        // ann's side.
        service.forceLock(bobNote);
        assertEquals("bob", bobNote.getLockedBy());

        cause(() -> service.unlock(annNote));
        service.forceUnlock(annNote);
        assertFalse(annNote.isLocked());
        assertEquals(DAVResourceChange.UNLOCKED, annNote.getChange());
        // A plain unlock of a file that is already unlocked does not throw.
        service.unlock(annNote);
        assertEquals(4, annNote.getVersionNumber());
    }

    @Test
    void deletesUndeletesAndDeletesPermanently() throws Exception {
        DAVResource note = write(NOTE, "ann", "text");
        // delete is a soft delete: another user can still read the file and see who deleted it,
        // and undelete reverses this.
        service.delete(note);
        assertTrue(note.isDeleted());
        assertEquals("ann", read(NOTE, "bob").getDeletedBy());
        assertEquals(DAVResourceChange.DELETED, note.getChange());

        service.undelete(note);
        assertFalse(note.isDeleted());
        assertFalse(read(NOTE, "bob").isDeleted());
        assertEquals(DAVResourceChange.UNDELETED, note.getChange());

        service.lock(note);
        DAVResource bobNote = read(NOTE, "bob");
        // While ann holds the lock, bob's permanent delete is refused, but the lock owner's
        // succeeds.
        cause(() -> service.permanentlyDelete(bobNote));
        service.permanentlyDelete(note);
        assertFalse(service.exists(NOTE));
    }

    @Test
    void readsEachVersion() throws Exception {
        // Three writes give versions 1.0, 1.1 and 1.2, numbered 1 to 3. An attribute set with the
        // second write is kept in later versions but is absent from the first.
        DAVResource note = write(NOTE, "ann", "first");
        note.setContent(text("second"));
        note.setAttribute(PREFIX + "AUTHOR", "Ann Author");
        service.processTransaction(new WriteDAVResourcesTransaction(note));
        note.setContent(text("third"));
        service.processTransaction(new WriteDAVResourcesTransaction(note));

        // Each historical version has its own path for content, while getLatestPath points at the
        // current file.
        List<DAVResource> versions = service.readAllVersions(note, new DefaultDAVResourceFactory(service));
        List<String> contents = new ArrayList<String>();
        for (DAVResource version : versions) {
            assertTrue(version.isHistorical());
            assertEquals(NOTE, version.getLatestPath());
            assertEquals("note.txt", version.getFileName());
            contents.add(version.getVersionName() + "/" + version.getVersionNumber() + ": " + content(version.getPath())
                + " by " + version.getAttributeAsString(PREFIX + "AUTHOR"));
        }
        assertEquals(List.of("1.0/1: first by null", "1.1/2: second by Ann Author", "1.2/3: third by Ann Author"), contents);

        DAVResource first = service.readVersion(note, "1.0", new DefaultDAVResourceFactory(service));
        assertEquals("first", content(first.getPath()));
        assertEquals(DAVResourceChange.CREATED, first.getChange());
        // Asking for a version name that does not exist fails.
        cause(() -> service.readVersion(note, "9.9", new DefaultDAVResourceFactory(service)));
    }

    @Test
    void refreshKeepsALocalChangeBesideARemoteOne() throws Exception {
        DAVResource annNote = write(NOTE, "ann", "text");
        DAVResource bobNote = read(NOTE, "bob");
        bobNote.setAttribute(PREFIX + "AUTHOR", "Bob");
        service.processTransaction(new WriteDAVResourcesTransaction(bobNote));

        annNote.setAttribute(PREFIX + "BUSINESS_OBJECT_REF", "case-7");
        // A refresh with false merges the two sides: bob's stored AUTHOR arrives, ann's unsaved
        // BUSINESS_OBJECT_REF stays, the resource stays dirty and takes the stored version 2.
        service.refresh(annNote, false);
        assertEquals("Bob", annNote.getAttributeAsString(PREFIX + "AUTHOR"));
        assertEquals("case-7", annNote.getAttributeAsString(PREFIX + "BUSINESS_OBJECT_REF"));
        assertTrue(annNote.isDirty());
        assertEquals(2, annNote.getVersionNumber());

        // Writing the merged resource stores both attributes.
        service.processTransaction(new WriteDAVResourcesTransaction(annNote));
        DAVResource reread = read(NOTE, "bob");
        assertEquals("Bob", reread.getAttributeAsString(PREFIX + "AUTHOR"));
        assertEquals("case-7", reread.getAttributeAsString(PREFIX + "BUSINESS_OBJECT_REF"));

        List<DAVResource> both = new ArrayList<DAVResource>(List.of(annNote, bobNote));
        // The list overload refreshes each resource, so bob's copy picks up ann's attribute.
        service.refresh(both, true);
        assertEquals("case-7", bobNote.getAttributeAsString(PREFIX + "BUSINESS_OBJECT_REF"));
    }

    @Test
    void refusesAStaleEdit() throws Exception {
        // Ann still holds version 1 while bob's write moves the stored file to version 2, so ann's
        // edit is stale.
        DAVResource annNote = write(NOTE, "ann", "text");
        DAVResource bobNote = read(NOTE, "bob");
        bobNote.setContent(text("bob's text"));
        service.processTransaction(new WriteDAVResourcesTransaction(bobNote));

        annNote.setContent(text("ann's text"));
        // A freshly read resource is current and passes the check.
        service.checkForConcurrentModification(read(NOTE, "ann"));
        DAVResourceConcurrentModificationException stale = (DAVResourceConcurrentModificationException)
            cause(() -> service.checkForConcurrentModification(annNote));
        assertEquals(1, stale.getVersionNumberBeingUpdated());
        assertEquals(2, stale.getLatestVersionNumber());
        // The transaction refuses the stale write, keeps bob's content and names bob in the
        // message; afterwards ann's resource is no longer dirty.
        stale = (DAVResourceConcurrentModificationException) cause(() -> service.processTransaction(new WriteDAVResourcesTransaction(annNote)));
        assertTrue(stale.getMessage().startsWith("The file \"note.txt\" was changed by bob on "), stale.getMessage());
        assertEquals("bob's text", content(NOTE));
        assertFalse(annNote.isDirty());
    }

    @Test
    void listsADirectory() throws Exception {
        write(NOTE, "ann", "a");
        write(DAVResourcePath.getFilePath("/docs", "todo.txt"), "ann", "b");
        service.createDirectories(DAVResourcePath.getDirectoryPath("/docs/old"));
        Map<String, DAVResource> listing = new HashMap<String, DAVResource>();
        // The subclass always lists /docs, whatever resource it is given. The listing is keyed by
        // file name and holds only the two files, not the /docs/old subdirectory.
        DAVTransaction refresh = new RefreshDirectoryFileListDAVTransaction(listing, "bob", null, new DefaultDAVResourceFactory(service)) {
            @Override
            protected DAVResourcePath getDirectoryPath(DAVResourceInterface resource) {
                return DOCS;
            }
        };

        service.processTransaction(refresh);
        assertEquals(2, listing.size());
        assertEquals("ann", listing.get("todo.txt").getCreatedBy());

        service.permanentlyDelete(listing.get("todo.txt"));
        Thread.sleep(2);
        service.processTransaction(refresh);
        // Running the same transaction again on the same map removes the permanently deleted
        // entry.
        assertEquals(List.of("note.txt"), new ArrayList<String>(listing.keySet()));
    }

    @Test
    void errorPaths() throws Exception {
        write(NOTE, "ann", "text");
        DAVResourcePath missing = DAVResourcePath.getFilePath("/docs", "missing.txt");
        DAVResourcePath missingDirectory = DAVResourcePath.getDirectoryPath("/nowhere");
        DAVResourcePath noteAsDirectory = DAVResourcePath.getDirectoryPath("/docs/note.txt");

        assertEquals("The file \"/docs/missing.txt\" does not exist.",
            cause(() -> service.lock(service.createDAVResource(missing, "ann", null))).getMessage());
        assertEquals("The directory \"/nowhere\" does not exist.",
            cause(() -> service.refresh(service.createDAVResource(missingDirectory, "ann", null), true)).getMessage());
        assertEquals("The path \"/docs/note.txt\" is not a directory.", cause(() -> service.exists(noteAsDirectory)).getMessage());
        // Creating a new resource at a path that already holds a file fails, and the stored
        // content stays unchanged.
        assertEquals("A file named \"note.txt\" already exists.", cause(() -> write(NOTE, "bob", "other text")).getMessage());
        assertEquals("text", content(NOTE));
    }

    @Test
    void localizedMessagesOfTheExceptions() {
        // The resolver turns a user id into the display name that the localized messages use.
        ContentUserNameResolver names = (userId, locale) -> "User " + userId;
        Date date = new Date(0);
        String day = com.ralnoro.fsd.shared.util.DateTimeUtil.formatShortDate(date, Locale.ENGLISH);
        DAVResourcePath renamed = DAVResourcePath.getFilePath("/docs", "new.txt");
        assertEquals("The file \"note.txt\" is locked by User ann.", new DAVResourceLockedException(NOTE, "ann").getLocalizedMessage(Locale.ENGLISH, names));
        // Version numbers 0 and 1 mean the resource being written was new, so the message says the
        // file already exists; with a null date the message leaves out when the change was made.
        assertEquals("A file named \"note.txt\" already exists.",
            new DAVResourceConcurrentModificationException(NOTE, "ann", date, 0, 1).getLocalizedMessage(Locale.ENGLISH, names));
        assertEquals("The file \"note.txt\" has already been changed by User ann.",
            new DAVResourceConcurrentModificationException(NOTE, "ann", null, 1, 2).getLocalizedMessage(Locale.ENGLISH, names));
        assertEquals("The file \"note.txt\" was changed by User ann on " + day + ".",
            new DAVResourceConcurrentModificationException(NOTE, "ann", date, 1, 2).getLocalizedMessage(Locale.ENGLISH, names));
        // With a null source path, only the target file is named.
        assertEquals("A deleted file named \"new.txt\" already exists.",
            new DAVTargetFileAlreadyExistsException(null, renamed, true).getLocalizedMessage(Locale.ENGLISH, names));
        assertEquals("The file \"note.txt\" cannot be renamed to \"new.txt\" because a deleted file with that name already exists.",
            new DAVTargetFileAlreadyExistsException(NOTE, renamed, true).getLocalizedMessage(Locale.ENGLISH, names));
        assertEquals("The file \"note.txt\" cannot be renamed to \"new.txt\" because a file with that name already exists.",
            new DAVTargetFileAlreadyExistsException(NOTE, renamed, false).getMessage());

        ResourceBundle bundle = com.ralnoro.fsd.shared.services.content.i18n.ContentResources.getBundle(Locale.ENGLISH);
        // Every DAVResourceChange must have a message key in the English bundle.
        for (DAVResourceChange change : DAVResourceChange.values()) {
            assertNotNull(bundle.getString(change.getChangeMessageKey()));
        }
        // Text that matches no change parses to UNKNOWN.
        assertEquals(DAVResourceChange.UNKNOWN, DAVResourceChange.parse("edited"));
    }
}

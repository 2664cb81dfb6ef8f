/*
 * Creates a directory and a text file through the content service, writes the file, locks it,
 * writes it again, and then prints the path, the lock holder, the version number and the current
 * content. It also prints each version's name, change, author and content. Both writes go through
 * a WriteDAVResourcesTransaction on the same DAVResource object, whose content comes from a
 * temporary UTF-8 file built by text. The directory is created before the file path under it is
 * used.
 */
package com.ralnoro.examples;

import com.ralnoro.fsd.shared.services.content.DAVContentService;
import com.ralnoro.fsd.shared.services.content.DAVContentServiceImpl;
import com.ralnoro.fsd.shared.services.content.DAVResource;
import com.ralnoro.fsd.shared.services.content.DAVResourcePath;
import com.ralnoro.fsd.shared.services.content.DefaultDAVResourceFactory;
import com.ralnoro.fsd.shared.services.content.FileDAVResourceContent;
import com.ralnoro.fsd.shared.services.content.WriteDAVResourcesTransaction;
import com.ralnoro.services.information.DAVRepository;
import com.ralnoro.services.information.InformationService;
import com.ralnoro.services.user.UserContext;
import com.ralnoro.svcs.authentication.client.SecurityContext;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Builds the content service on the stand-in DAV repository, writes a text file, locks it, edits
 * it, and prints its content and every version.
 */
public class ContentServiceExample {

    public static void main(String[] args) throws Exception {
        DAVRepository repository = new DAVRepository("content");
        // The user context names ann as the acting user over the repository, and the final string
        // argument is handed to the implementation as given.
        DAVContentService service = new DAVContentServiceImpl(new UserContext("ann", repository),
            new InformationService(), new SecurityContext("system"), "{urn:example}EX_");

        DAVResourcePath directory = DAVResourcePath.getDirectoryPath("/reports");
        service.createDirectories(directory);
        DAVResourcePath path = DAVResourcePath.getFilePath("/reports", "summary.txt");

        // The second argument names ann as the creating user.
        DAVResource summary = service.createDAVResource(path, "ann", null);
        summary.setContent(text("Quarterly summary: draft"));
        // The content set just above reaches the service only when a transaction holding this
        // resource is processed.
        service.processTransaction(new WriteDAVResourcesTransaction(summary));
        // The lock is taken between the two writes, so the second write happens while the resource
        // is locked and getLockedBy below has a holder to report.
        service.lock(summary);
        summary.setContent(text("Quarterly summary: final"));
        service.processTransaction(new WriteDAVResourcesTransaction(summary));

        System.out.println(path + " (locked by " + summary.getLockedBy() + ", version " + summary.getVersionNumber() + "):");
        System.out.println("  " + service.getContentAsString(path, "UTF-8"));
        // Each version object is built by a DefaultDAVResourceFactory tied to this same service,
        // and each version's content is read back through that version's own path.
        for (DAVResource version : service.readAllVersions(summary, new DefaultDAVResourceFactory(service))) {
            System.out.println("version " + version.getVersionName() + " (" + version.getChange() + " by " + version.getModifiedBy() + "): "
                + service.getContentAsString(version.getPath(), "UTF-8"));
        }
    }

    /**
     * Wraps the text in a temporary file of UTF-8 bytes typed text/plain, so it can serve as
     * resource content.
     */
    private static FileDAVResourceContent text(String text) throws Exception {
        File file = File.createTempFile("content", ".txt");
        // deleteOnExit keeps the file for the life of the program, so the content object built
        // from it can still be read by the transactions, and it removes the file at normal JVM
        // exit.
        file.deleteOnExit();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return new FileDAVResourceContent(file, "text/plain");
    }
}

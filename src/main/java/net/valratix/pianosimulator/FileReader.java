/*
 * Prepares a per-user data folder under APPDATA and resolves asset files by their kind.
 * createAppFolders makes the folder, then asks getFileFromStorage where Yamaha_Grand_Piano.sf2
 * should live, and copies the bundled soundfont resources there only if that file is missing. When
 * the resources sit inside a jar it streams that one file out; otherwise it mirrors the whole
 * resource directory. getFileFromStorage only builds paths and never checks that a file exists.
 */
package net.valratix.pianosimulator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;

public class FileReader {
    public static String appDataPath = System.getenv("APPDATA");
    /**
     * Soundfonts are copied straight into this folder, and getFileFromStorage resolves them here
     * too; it does not use the soundBank folder name when building their path.
     */
    public static Path assetsPath = Paths.get(appDataPath, ".PianoSim", "soundLiberies");
    public enum FileLoadType{
        sound("sound"),
        soundBank("soundfonts"),
        images("images");

        private String folderName;
        FileLoadType(String folderName){
            this.folderName = folderName;
        }

        public String getFolderName() {
            return this.folderName;
        }
    }
    public static void createAppFolders() throws URISyntaxException {
        if (!Files.exists(assetsPath)){
            try {
                Files.createDirectories(assetsPath.toAbsolutePath());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        // Only this one file decides whether copying runs; if it exists, other soundfonts in the
        // resource directory are neither checked nor refreshed.
        if(!Files.exists(Paths.get(getFileFromStorage(FileLoadType.soundBank, "Yamaha_Grand_Piano.sf2").getAbsolutePath()))){

            try {

                String resourcePath = "/net/valratix/pianosimulator/assets/soundfonts";
                URL resourceUrl = FileReader.class.getResource(resourcePath);

                if (resourceUrl == null) {
                    throw new RuntimeException("Soundfont directory not found in resources: " + resourcePath);
                }

                // Inside a jar the resource URL has the jar protocol and cannot be walked as a
                // directory, so only the single known file is streamed out; otherwise the URL is
                // turned into a filesystem path and walked.
                if (resourceUrl.getProtocol().equals("jar")) {

                    copyResourcesFromJar(resourcePath, assetsPath);
                } else {

                    Path sourceDir = Paths.get(resourceUrl.toURI());
                    Files.walkFileTree(sourceDir, new SimpleFileVisitor<>() {
                        @Override
                        public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
                            // The walk's root relativizes to an empty path and so resolves to
                            // assetsPath itself; deeper folders keep their relative layout under
                            // it.
                            Path relativeDir = sourceDir.relativize(dir);
                            Path targetDir = assetsPath.resolve(relativeDir);

                            if (!Files.exists(targetDir)) {
                                Files.createDirectories(targetDir);
                            }
                            return FileVisitResult.CONTINUE;
                        }

                        @Override
                        public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                            Path relativeFile = sourceDir.relativize(file);
                            Path targetFile = assetsPath.resolve(relativeFile);

                            // Files already in the target are overwritten instead of making
                            // Files.copy throw FileAlreadyExistsException.
                            Files.copy(file, targetFile, StandardCopyOption.REPLACE_EXISTING);
                            return FileVisitResult.CONTINUE;
                        }
                    });
                }
            } catch (IOException | URISyntaxException e) {
                throw new RuntimeException("Failed to copy soundfont resources", e);
            }
        }
    }


    private static void copyResourcesFromJar(String resourcePath, Path targetDir) throws IOException {
        Files.createDirectories(targetDir);
        // The leading slash in resourcePath makes the lookup absolute rather than relative to this
        // class's package; a null stream means the file is not packaged, which is turned into an
        // IOException.
        try (InputStream is = FileReader.class.getResourceAsStream(resourcePath+"/Yamaha_Grand_Piano.sf2")){
            if(is == null){
                throw new IOException("Soundfont not found in JAR: " + resourcePath+"/Yamaha_Grand_Piano.sf2");
            }else{
                Path targetFile = targetDir.resolve("Yamaha_Grand_Piano.sf2");
                Files.copy(is, targetFile, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }


    //soundfonts resolve against the app data folder, everything else against the relative assets folder
    public static File getFileFromStorage(FileLoadType fileLoadType, String fileName){
        // Example: soundBank with Yamaha_Grand_Piano.sf2 gives an absolute path ending in
        // .PianoSim/soundLiberies/Yamaha_Grand_Piano.sf2 under APPDATA, while images with a file
        // name x gives assets/images/x relative to the current working directory.
        File result;

        if(fileLoadType == FileLoadType.soundBank){
            result = new File(Paths.get(assetsPath.toFile().getAbsolutePath(),fileName).toString());
        }else{
            result = Paths.get("assets",fileLoadType.getFolderName(),fileName).toFile();
        }

        return result;
    }
}

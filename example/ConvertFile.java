/*
 * Command-line example that converts one local file through FutureFactory and writes the result
 * beside the input. It checks the argument count and the file's extension, builds a factory from
 * the service address and an optional app id and secret, then creates and runs one task and
 * fetches its bytes. The factory is shut down in a finally block, so a failing task still releases
 * it.
 */
import com.ralvalor.filetransfer.core.future.FutureFactory;
import com.ralvalor.filetransfer.enums.FileExtensionEnum;
import com.ralvalor.filetransfer.enums.TypeEnum;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;

/**
 * Example: converts one file through FutureFactory, as a caller does, and writes the result
 * beside it.
 * Usage: ConvertFile SERVICE_ADDRESS FILE WPSV1|WPSV2 [APP_ID APP_SECRET]
 */
public class ConvertFile {

    public static void main(String[] args) throws IOException {
        // Too few arguments ends with exit code 2; an unknown extension below ends with 1, before
        // any factory exists.
        if (args.length < 3) {
            System.err.println("usage: ConvertFile SERVICE_ADDRESS FILE WPSV1|WPSV2 [APP_ID APP_SECRET]");
            System.exit(2);
        }
        // Made absolute so the output lands beside the input even for a bare name: a.docx run in
        // /work gives /work/a.docx.converted.
        File file = new File(args[1]).getAbsoluteFile();
        FileExtensionEnum extension = FileExtensionEnum.getByFileName(file.getName());
        if (extension == null) {
            System.err.println("the library does not know the extension of " + file.getName());
            System.exit(1);
        }
        // A fourth argument without a fifth passes a null secret.
        FutureFactory factory = new FutureFactory(args[0], args.length > 3 ? args[3] : null, args.length > 4 ? args[4] : null);
        try {
            // TypeEnum.valueOf throws IllegalArgumentException unless args[2] is an exact constant
            // name such as WPSV1.
            FutureTask<byte[]> task = factory.createTask(file.getName(), extension, file, TypeEnum.valueOf(args[2]));
            factory.run(task);
            File result = new File(file.getParentFile(), file.getName() + ".converted");
            Files.write(result.toPath(), factory.get(task));
            System.out.println("converted file written to " + result);
        } finally {
            factory.shutdown();
        }
    }
}

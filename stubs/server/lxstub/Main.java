/*
 * Starts the stand-ins in one process: the cloud server (CloudStub), the camera (CameraStub) and the crash-log
 * mail server (SmtpStub), and prints their ports, one "name port" line each.
 * Run: javac -d /tmp/stub-out stubs/server/lxstub/*.java
 *      java -cp /tmp/stub-out lxstub.Main [cloudPort directPort relayPort [dataDir [smtpPort]]]   (0 or absent = free port)
 */
package lxstub;

import java.io.File;
import java.io.IOException;

public final class Main {
    private static final String TAG = "Main";

    public static void main(String[] args) throws IOException {
        File data = new File(args.length > 3 ? args[3] : "stubs/server/data");
        CloudStub cloud = CloudStub.start(port(args, 0), data);
        CameraStub camera = CameraStub.start(port(args, 1), port(args, 2), data);
        SmtpStub smtp = SmtpStub.start(port(args, 4));
        System.out.println("cloud " + cloud.port());
        System.out.println("camera_direct " + camera.directPort());
        System.out.println("camera_relay " + camera.relayPort());
        System.out.println("smtp " + smtp.port());
    }

    private static int port(String[] args, int i) { return args.length > i ? Integer.parseInt(args[i]) : 0; }
}

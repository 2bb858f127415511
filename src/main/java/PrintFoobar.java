/*
 * Looks up a stream with TextToClass.fileFromClass from a dotted class name and copies it to
 * standard output one byte at a time until read returns -1.
 */
import EDU.cmu.softagents.util.TextToClass;
import EDU.cmu.softagents.util.TextToClassException;

import java.io.IOException;
import java.io.InputStream;

public class PrintFoobar {
  public static void main(String[] args) throws TextToClassException, IOException {
    InputStream ins = TextToClass.fileFromClass("EDU.cmu.softagents.util.examples.foobar_txt");
    int b = ins.read();
    while (b != -1) {
      System.out.write(b);
      b = ins.read();
    }
  }
}

/*
 * Keeps the full text of a file as one Java string literal, returned through a FileWrapperClass
 * subclass.
 */
package EDU.cmu.softagents.util.examples;

/**
 * This class is generated from a file using TextToClass.
 */
public class foobar_txt extends EDU.cmu.softagents.util.FileWrapperClass {
  /**
   * Builds the text by joining literal lines that each keep their own newline, so it opens with
   * two blank lines.
   */
  public String fileAsString() {
    // The closing empty literal only ends the concatenation and adds no characters.
    return
"\n" +
"\n" +
"This is an example file for the TextToClass library.\n" +
"I will wrap it as a .java file by running\n" +
"\n" +
"> java EDU.cmu.softagents.util.TextToClass foobar.txt\n" +
"\n" +
"which outputs 'foobar_txt.java'.  After compiling that I will be able\n" +
"to access the text of this file using:\n" +
"\n" +
"import EDU.cmu.softagents.util.TextToClass;\n" +
"import EDU.cmu.softagents.util.TextToClassException;\n" +
"\n" +
"InputStream foo = TextToClass.fileFromClass\n" +
"\t(\"EDU.cmu.softagents.util.examples.foobar_txt\");\n" +
"\n" +
"The input stream 'foo' will exactly correspond to the result of\n" +
"\n" +
"InputStream foo = new FileInputStream (\"foobar.txt\");\n" +
"\n" +
"";
  }
}

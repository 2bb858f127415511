package EDU.cmu.softagents.misc.KQMLParser;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Collections;
import java.util.List;
import org.junit.jupiter.api.Test;

/** The parsing rules that the message classes and their callers rely on. */
class KQMLmessageTest {

  @Test
  void valuesKeepNestedListsAndQuotedStrings() {
    KQMLmessage m = new KQMLmessage(
        "(tell :content (objective :name \"get (x) :y\" :p (listof (a b))) :t 13:38:08 :q \"a \\\" :b\" :z Tue:)");
    assertEquals("tell", m.getValue("performative"));
    assertEquals("(objective :name \"get (x) :y\" :p (listof (a b)))", m.getValue("content"));
    assertEquals("13:38:08", m.getValue("t"));
    assertEquals("\"a \\\" :b\"", m.getValue("q"));
    assertEquals("Tue:", m.getValue("z"));
    assertFalse(m.existsField("name"));
    assertFalse(m.existsField("b"));
  }

  @Test
  void emptyMissingAndRepeatedParts() {
    for (String s : new String[] {null, "", "  \n", "()", "( )"})
      assertEquals("()", new KQMLmessage(s).toString(), "" + s);
    KQMLmessage m = new KQMLmessage("(ask :a :b x :a y :c)\u0004(junk :d e)");
    assertEquals("y", m.getValue("a"));
    assertEquals("x", m.getValue("b"));
    assertTrue(m.existsField("c"));
    assertEquals("", m.getValue("c"));
    assertFalse(m.existsNonEmptyField("c"));
    assertFalse(m.existsField("d"));
    assertEquals("v", new KQMLmessage("(perf :k v").getValue("k"));
    assertEquals("v", new KQMLmessage("perf :k v)").getValue("k"));
    assertNull(new KQMLmessage("(:k v)").getValue("performative"));
    m.parseString("(tell :e f)");
    assertFalse(m.existsField("a"));
    assertEquals(new KQMLmessage("(tell :e f)").field_value_pairs,
                 new KQMLmessage(m.getSendString()).field_value_pairs);
  }

  @Test
  void malformedInputGoesToHandleError() {
    assertThrows(KQMLmessagePatch.BadKQMLmessageException.class,
                 () -> new KQMLmessagePatch("(tell :content (a b"));
    assertThrows(KQMLmessagePatch.BadKQMLmessageException.class,
                 () -> new KQMLmessagePatch("(tell :content \"a)"));
    assertThrows(KQMLmessagePatch.BadKQMLmessageException.class,
                 () -> new KQMLmessagePatch("tell :content a)"));
    assertEquals("a", new KQMLmessagePatch("(tell :content a)\u0004").getValue("content"));
  }

  @Test
  void nullValuesRemovalAndClones() {
    KQMLmessage m = new KQMLmessage("(tell :a b)");
    m.addFieldValuePair("n", null);
    assertTrue(m.existsField("n"));
    assertFalse(m.existsNonNullField("n"));
    assertEquals("(tell :a b)", m.toString());
    List<Object> names = Collections.list(m.getFieldNames());
    assertTrue(names.containsAll(List.of("performative", "a", "n")));
    KQMLmessage c = (KQMLmessage) m.clone();
    c.addFieldValuePair("a", "changed");
    assertEquals("b", m.removeField("a"));
    assertEquals("changed", c.getValue("a"));
    assertNull(m.removeField("a"));
  }

  @Test
  void parsingTimeIsLinear() {
    StringBuilder s = new StringBuilder("(tell");
    for (int i = 0; i < 100000; i++) s.append(" :k").append(i).append(" (v ").append(i).append(')');
    s.append(" :deep ");
    for (int i = 0; i < 100000; i++) s.append('(');
    for (int i = 0; i < 100000; i++) s.append(')');
    s.append(')');
    long start = System.currentTimeMillis();
    KQMLmessage m = new KQMLmessage(s.toString());
    assertTrue(System.currentTimeMillis() - start < 5000);
    assertEquals("(v 99999)", m.getValue("k99999"));
    assertEquals(200000, m.getValue("deep").length());
  }
}

"""Makes an AAR's resources linkable by aapt v1 (called by build/aar.sh on the unpacked copy)."""
import pathlib, re, sys

for f in pathlib.Path(sys.argv[1]).rglob("*.xml"):
    text = f.read_text(encoding="utf-8")
    new = re.sub(r'<id name="([^"]*)"\s*/>', r'<item type="id" name="\1"/>', text)
    new = re.sub(r'<attr format="[^"]*" name="(android:[^"]*)"', r'<attr name="\1"', new)
    new = re.sub(r'<attr name="(android:[^"]*)" format="[^"]*"', r'<attr name="\1"', new)

    def once(m):
        seen = set()
        def keep(a):
            if a.group(1) in seen:
                return ""
            seen.add(a.group(1))
            return a.group(0)
        return re.sub(r'\s*<attr name="([^"]*)"\s*/>', keep, m.group(0))
    new = re.sub(r"<declare-styleable.*?</declare-styleable>", once, new, flags=re.S)
    if f.parent.name.startswith("layout"):
        new = new.replace('"@id/', '"@+id/')
    if new != text:
        f.write_text(new, encoding="utf-8")

#!/usr/bin/env python3
"""Resource step of the Maven build (run by exec-maven-plugin in generate-sources).

1. Unzips each AAR that Maven copied to target/aar/{main,test}; puts its classes.jar and libs/*.jar
   classes into target/classes (test AARs: target/test-classes).
2. Copies the AARs' res into target/aar-res with the rewrites that Debian's aapt 1 needs.
3. Pins every resource that the hand-written R classes name to its id (target/res-public), runs
   aapt once into target/resources.ap_ (with src/main/assets), and swaps the types attr and anim back (aapt 1 wants attr as
   type 0x01; these ids have anim at 0x01 and attr at 0x04).
4. Writes the neutral R (com.zenvozo.carrymap.R) and an R for each AAR package and each module R
   that the code imports, extending the neutral one, into target/src-in-build.
"""
import glob, os, re, shutil, struct, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(ROOT, "target")
SRC = os.path.join(T, "src-in-build")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
NEUTRAL = "com.zenvozo.carrymap"
HAND_R = ["com/zenvozo/carrymap/base/R.java", "com/zenvozo/ade/R.java", "androidx/lifecycle/runtime/R.java"]
OWN_R = {"com.zenvozo.carrymap.base", "com.zenvozo.ade", "com.zenvozo", "androidx.lifecycle.runtime", NEUTRAL}
MODULE_R = ["com.zenvozo.carrymap.sdk", "com.zenvozo.audio", "com.zenvozo.camera", "com.zenvozo.carrymap.bookmarks",
            "com.zenvozo.carrymap.controls", "com.zenvozo.carrymap.images", "com.zenvozo.carrymap.map_measure",
            "com.zenvozo.carrymap.print", "com.zenvozo.carrymap.track", "com.zenvozo.whats_new"]
SWAP = {1: 4, 4: 1}


def unpack_aars():
    packages = []
    for scope, classes in (("main", "classes"), ("test", "test-classes")):
        out_classes = os.path.join(T, classes)
        os.makedirs(out_classes, exist_ok=True)
        for aar in sorted(glob.glob(os.path.join(T, "aar", scope, "*.aar"))):
            name = os.path.basename(aar)[:-4]
            dest = os.path.join(T, "aar-x", name)
            stamp = os.path.join(dest, ".done")
            if not os.path.exists(stamp):
                shutil.rmtree(dest, ignore_errors=True)
                with zipfile.ZipFile(aar) as z:
                    z.extractall(dest)
                for jar in [os.path.join(dest, "classes.jar")] + glob.glob(os.path.join(dest, "libs", "*.jar")):
                    if os.path.exists(jar):
                        with zipfile.ZipFile(jar) as z:
                            for info in z.infolist():
                                if (info.filename.endswith(".class") and not info.filename.startswith("META-INF")
                                        or info.filename.endswith(".kotlin_module")):
                                    z.extract(info, out_classes)
                open(stamp, "w").close()
            manifest = open(os.path.join(dest, "AndroidManifest.xml"), encoding="utf-8").read()
            pkg = re.search(r'package="([^"]+)"', manifest).group(1)
            if scope == "main":
                packages.append((name, pkg, os.path.join(dest, "res")))
    return packages


def rewrite_values(text):
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
    text = re.sub(r'<attr\b[^>]*name="android:[^"]+"[^>]*>',
                  lambda m: re.sub(r'\s+format="[^"]*"', '', m.group(0)), text)
    text = re.sub(r'<attr name="android:lStar"\s*/>', '<attr name="android_lStar" format="float"/>', text)
    text = re.sub(r'\s*<item name="android:lStar">[^<]*</item>', '', text)

    def dedupe(m):
        seen, out = set(), []
        for line in m.group(0).split("\n"):
            a = re.search(r'<attr\b[^>]*name="([^"]+)"', line)
            if a and "/>" in line:
                if a.group(1) in seen:
                    continue
                seen.add(a.group(1))
            out.append(line)
        return "\n".join(out)
    return re.sub(r'<declare-styleable.*?</declare-styleable>', dedupe, text, flags=re.S)


def copy_aar_res(packages):
    base = os.path.join(T, "aar-res")
    shutil.rmtree(base, ignore_errors=True)
    macros, dirs = {}, []
    for name, pkg, res in packages:
        for f in glob.glob(os.path.join(res, "values*", "*.xml")):
            for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', open(f, encoding="utf-8").read()):
                macros[m.group(1)] = m.group(2).strip()
    for name, pkg, res in packages:
        if not os.path.isdir(res) or pkg.startswith("android.support."):
            continue  # the pre-androidx support library: androidx's res hold the same names
        out = os.path.join(base, name, "res")
        for d in sorted(os.listdir(res)):
            if re.search(r"-v3\d(\b|-|$)", d):
                continue
            for f in sorted(os.listdir(os.path.join(res, d))):
                src, dst = os.path.join(res, d, f), os.path.join(out, d, f)
                os.makedirs(os.path.dirname(dst), exist_ok=True)
                if not f.endswith(".xml"):
                    shutil.copy(src, dst)
                    continue
                text = open(src, encoding="utf-8").read()
                text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", text)
                text = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros[m.group(1)], text)
                if d.startswith("values"):
                    text = rewrite_values(text)
                else:
                    text = re.sub(r'\s+android:lStar="[^"]*"', "", text)
                    if d.startswith("layout"):
                        text = text.replace('"@id/', '"@+id/')
                open(dst, "w", encoding="utf-8").write(text)
        dirs.append(out)
    return dirs


def existing(res_dirs):
    have = set()
    for res in res_dirs:
        if not os.path.isdir(res):
            continue
        for d in os.listdir(res):
            kind = d.split("-")[0]
            for f in os.listdir(os.path.join(res, d)):
                if kind != "values":
                    have.add((kind, f.split(".")[0]))
                    if f.endswith(".xml"):
                        for i in re.findall(r'@\+id/([A-Za-z0-9_]+)', open(os.path.join(res, d, f), encoding="utf-8").read()):
                            have.add(("id", i))
                    continue
                text = open(os.path.join(res, d, f), encoding="utf-8").read()
                for tag, attrs in re.findall(r'<([a-z-]+)\s+([^>]*name="[^"]+"[^>]*)>', text):
                    n = re.search(r'\bname="([^"]+)"', attrs).group(1)
                    if n.startswith("android:"):
                        continue
                    t = re.search(r'\btype="([^"]+)"', attrs)
                    rtype = t.group(1) if tag == "item" and t else {"string-array": "array", "integer-array": "array",
                                                                   "declare-styleable": "styleable"}.get(tag, tag)
                    have.add((rtype, n.replace(".", "_")))
    return have


def hand_ids():
    ids = {}
    for rel in HAND_R:
        text = open(os.path.join(ROOT, "src/main/java", rel), encoding="utf-8").read()
        for cls, body in re.findall(r'public static final class (\w+) \{(.*?)\n    \}', text, flags=re.S):
            if cls == "styleable":
                continue
            for name, value in re.findall(r'public static int (\w+) = (-?\d+);', body):
                key, value = (cls, name), int(value)
                if ids.get(key, value) != value:
                    sys.exit("resources.py: %s.%s has two ids" % key)
                ids[key] = value
    by_value = {}
    for key, value in ids.items():
        if by_value.setdefault(value, key) != key:
            sys.exit("resources.py: id 0x%08x has two names: %s %s" % (value, by_value[value], key))
    return ids


def write_public(ids, have, res_dirs):
    names = {}
    for res in res_dirs:
        if not os.path.isdir(res):
            continue
        for d in os.listdir(res):
            if d.startswith("values"):
                for f in os.listdir(os.path.join(res, d)):
                    for n in re.findall(r'<style\s+name="([^"]+)"', open(os.path.join(res, d, f), encoding="utf-8").read()):
                        names[n.replace(".", "_")] = n
    out = os.path.join(T, "res-public", "values")
    shutil.rmtree(os.path.dirname(out), ignore_errors=True)
    os.makedirs(out)
    public, id_items = [], []
    for (kind, name), value in sorted(ids.items(), key=lambda kv: kv[1]):
        if kind == "styleable" or (kind != "id" and (kind, name) not in have):
            continue
        t = (value >> 16) & 0xFF
        value = (value & 0xFF00FFFF) | (SWAP.get(t, t) << 16)
        public.append('  <public type="%s" name="%s" id="0x%08x"/>' % (kind, names.get(name, name) if kind == "style" else name, value))
        if kind == "id":
            id_items.append('  <item type="id" name="%s"/>' % name)
    open(os.path.join(out, "public.xml"), "w").write("<resources>\n%s\n</resources>\n" % "\n".join(public))
    open(os.path.join(out, "ids.xml"), "w").write("<resources>\n%s\n</resources>\n" % "\n".join(id_items))


def swap_ref(buf, pos):
    v = struct.unpack_from("<I", buf, pos)[0]
    if v >> 24 == 0x7F and (v >> 16) & 0xFF in SWAP:
        struct.pack_into("<I", buf, pos, (v & 0xFF00FFFF) | (SWAP[(v >> 16) & 0xFF] << 16))


def swap_value(buf, pos):
    if buf[pos + 3] in (0x01, 0x02, 0x07, 0x08):
        swap_ref(buf, pos + 4)


def swap_arsc(buf):
    pos = struct.unpack_from("<H", buf, 2)[0]
    while pos < len(buf):
        ctype, hsize, size = struct.unpack_from("<HHI", buf, pos)
        if ctype == 0x0200:
            type_strings = struct.unpack_from("<I", buf, pos + 8 + 4 + 256)[0]
            sp = pos + type_strings
            count, _, _, start = struct.unpack_from("<IIII", buf, sp + 8)
            shsize = struct.unpack_from("<H", buf, sp + 2)[0]
            names = []
            for i in range(count):
                off = sp + start + struct.unpack_from("<I", buf, sp + shsize + 4 * i)[0]
                utf8 = struct.unpack_from("<I", buf, sp + 16)[0] & 0x100
                names.append(bytes(buf[off + 2:off + 2 + buf[off + 1]]).decode() if utf8 else
                             bytes(buf[off + 2:off + 2 + 2 * buf[off]]).decode("utf-16-le"))
            if names[0] != "attr" or names[3] != "anim":
                sys.exit("resources.py: types 1 and 4 are %s and %s, not attr and anim" % (names[0], names[3]))
            o0, o3 = sp + shsize, sp + shsize + 12
            a, b = buf[o0:o0 + 4], buf[o3:o3 + 4]
            buf[o0:o0 + 4], buf[o3:o3 + 4] = b, a
            p = pos + hsize
            while p < pos + size:
                ct, hs, sz = struct.unpack_from("<HHI", buf, p)
                if ct in (0x0201, 0x0202) and buf[p + 8] in SWAP:
                    buf[p + 8] = SWAP[buf[p + 8]]
                if ct == 0x0201:
                    count, entries = struct.unpack_from("<II", buf, p + 12)
                    for i in range(count):
                        off = struct.unpack_from("<I", buf, p + hs + 4 * i)[0]
                        if off == 0xFFFFFFFF:
                            continue
                        e = p + entries + off
                        esize, flags = struct.unpack_from("<HH", buf, e)
                        if flags & 1:
                            swap_ref(buf, e + 8)
                            n = struct.unpack_from("<I", buf, e + 12)[0]
                            for k in range(n):
                                m = e + esize + 12 * k
                                swap_ref(buf, m)
                                swap_value(buf, m + 4)
                        else:
                            swap_value(buf, e + esize)
                p += sz
        pos += size


def swap_xml(buf):
    pos = 8
    while pos < len(buf):
        ctype, hsize, size = struct.unpack_from("<HHI", buf, pos)
        if ctype == 0x0180:
            for p in range(pos + hsize, pos + size, 4):
                swap_ref(buf, p)
        elif ctype == 0x0102:
            astart, asize, acount = struct.unpack_from("<HHH", buf, pos + hsize + 8)
            for i in range(acount):
                swap_value(buf, pos + hsize + astart + asize * i + 12)
        elif ctype == 0x0104:
            swap_value(buf, pos + hsize + 4)
        pos += size


def swap_apk(apk):
    tmp = apk + ".tmp"
    with zipfile.ZipFile(apk) as zin, zipfile.ZipFile(tmp, "w") as zout:
        for info in zin.infolist():
            buf = bytearray(zin.read(info))
            if info.filename == "resources.arsc":
                swap_arsc(buf)
            elif info.filename.endswith(".xml") and buf[:4] == b"\x03\x00\x08\x00":
                swap_xml(buf)
            zout.writestr(info, bytes(buf))
    os.replace(tmp, apk)


def write_r(r_java, packages):
    text = open(r_java, encoding="utf-8").read()
    text = re.sub(r'0x7f0([14])', lambda m: "0x7f0" + str(SWAP[int(m.group(1))]), text)
    text = text.replace("public static final class", "public static class")
    dst = os.path.join(SRC, NEUTRAL.replace(".", "/"), "R.java")
    os.makedirs(os.path.dirname(dst), exist_ok=True)
    open(dst, "w", encoding="utf-8").write(text)
    kinds = re.findall(r'public static class (\w+) \{', text)
    for pkg in sorted(set(packages + MODULE_R) - OWN_R):
        body = "".join("    public static class %s extends %s.R.%s {}\n" % (k, NEUTRAL, k) for k in kinds)
        dst = os.path.join(SRC, pkg.replace(".", "/"), "R.java")
        os.makedirs(os.path.dirname(dst), exist_ok=True)
        open(dst, "w").write("package %s;\n\npublic final class R {\n%s}\n" % (pkg, body))


def main():
    packages = unpack_aars()
    res_dirs = [os.path.join(ROOT, "src/main/res")] + copy_aar_res(packages)
    write_public(hand_ids(), existing(res_dirs), res_dirs)
    gen = os.path.join(T, "r-gen")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--non-constant-id",
           "-M", os.path.join(ROOT, "src/main/AndroidManifest.xml"), "-I", FRAMEWORK]
    for d in res_dirs + [os.path.join(T, "res-public")]:
        if os.path.isdir(d):
            cmd += ["-S", d]
    cmd += ["-A", os.path.join(ROOT, "src/main/assets")]
    cmd += ["-F", os.path.join(T, "resources.ap_"), "-J", gen, "--custom-package", NEUTRAL]
    subprocess.run(cmd, check=True)
    swap_apk(os.path.join(T, "resources.ap_"))
    write_r(os.path.join(gen, NEUTRAL.replace(".", "/"), "R.java"), [p for _, p, _ in packages])


if __name__ == "__main__":
    main()

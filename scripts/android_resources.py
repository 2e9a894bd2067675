#!/usr/bin/env python3
"""Maven's generate-sources step for the Android parts: puts each AAR's classes on the class
path, compiles the app's and the libraries' resources with Debian's aapt (v1), compiles the R
classes, and writes the file through which Robolectric finds the manifest and resources."""
import glob, os, re, shutil, subprocess, zipfile

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(BASE, "target")
CLASSES = os.path.join(TARGET, "classes")
WORK = os.path.join(TARGET, "android")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
MANIFEST = os.path.join(BASE, "src/main/AndroidManifest.xml")
APP_PACKAGE = re.search(r'package="([^"]+)"', open(MANIFEST).read()).group(1)
# Packages whose code reads R without being an AAR of its own.
OWN_PACKAGES = ["transition"]


def new_api(folder):
    """aapt v1 knows the framework up to API 29: folders for API 31 and newer go."""
    return any(re.fullmatch(r"v(\d+)", q) and int(q[1:]) >= 31 for q in folder.split("-")[1:])


def unpack(aar):
    name = os.path.basename(aar)[:-4]
    out = os.path.join(WORK, "aar", name)
    with zipfile.ZipFile(aar) as z:
        z.extractall(out)
    jar = os.path.join(out, "classes.jar")
    if os.path.exists(jar):
        with zipfile.ZipFile(jar) as z:
            z.extractall(CLASSES)
    return out


def filter_res(src, dst, macros, dropped):
    for folder in sorted(os.listdir(src)):
        if new_api(folder):
            for f in glob.glob(os.path.join(src, folder, "*.xml")):
                if folder.startswith("values"):
                    dropped.update(("color", n) for n in re.findall(r'<color name="([^"]+)"', open(f).read()))
                elif folder.startswith("color"):
                    dropped.add(("color", os.path.basename(f)[:-4]))
            continue
        for f in os.listdir(os.path.join(src, folder)):
            path = os.path.join(src, folder, f)
            os.makedirs(os.path.join(dst, folder), exist_ok=True)
            if not f.endswith(".xml"):
                shutil.copy(path, os.path.join(dst, folder, f))
                continue
            text = open(path, encoding="utf-8").read()
            text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            text = re.sub(r'<attr name="android:lStar"[^>]*/>', "", text)
            text = re.sub(r'\s+android:lStar="[^"]*"', "", text)
            text = re.sub(r'(<attr name="android:[^"]+") format="[^"]*"', r"\1", text)
            text = re.sub(r'<attr format="[^"]*" (name="android:)', r"<attr \1", text)
            text = re.sub(r'<dimen name="([^"]+)">([-\d.]+%)</dimen>',
                          r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
            for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', text):
                macros[m.group(1)] = m.group(2).strip()
            text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", text)
            if folder.startswith("layout"):
                text = text.replace('"@id/', '"@+id/')
            with open(os.path.join(dst, folder, f), "w", encoding="utf-8") as out:
                out.write(text)


def main():
    os.makedirs(CLASSES, exist_ok=True)
    shutil.rmtree(WORK, ignore_errors=True)
    packages, res_dirs, macros, dropped = [], [], {}, set()
    for aar in sorted(glob.glob(os.path.join(TARGET, "aars", "*.aar"))):
        out = unpack(aar)
        rtxt = os.path.join(out, "R.txt")
        if os.path.exists(rtxt) and os.path.getsize(rtxt) > 0:
            packages.append(re.search(r'package="([^"]+)"', open(os.path.join(out, "AndroidManifest.xml")).read()).group(1))
        if os.path.isdir(os.path.join(out, "res")):
            dst = os.path.join(WORK, "res", os.path.basename(out))
            filter_res(os.path.join(out, "res"), dst, macros, dropped)
            if os.path.isdir(dst):
                res_dirs.append(dst)
    defined = set()
    for d in res_dirs + [os.path.join(BASE, "src/main/res")]:
        for f in glob.glob(os.path.join(d, "values*", "*.xml")):
            text = open(f, encoding="utf-8").read()
            for name, value in macros.items():
                text = text.replace("@macro/" + name, value)
            with open(f, "w", encoding="utf-8") as out:
                out.write(text)
            defined.update(("color", n) for n in re.findall(r'<color name="([^"]+)"', text))
        defined.update(("color", os.path.basename(f)[:-4]) for f in glob.glob(os.path.join(d, "color", "*.xml")))
    for d in res_dirs:
        for f in glob.glob(os.path.join(d, "*", "*.xml")):
            text = open(f, encoding="utf-8").read()
            if "@macro/" in text:
                for name, value in macros.items():
                    text = text.replace("@macro/" + name, value)
                with open(f, "w", encoding="utf-8") as out:
                    out.write(text)
    missing = sorted(n for t, n in dropped - defined)
    extra = os.path.join(WORK, "res", "zz-dropped", "values")
    os.makedirs(extra, exist_ok=True)
    with open(os.path.join(extra, "colors.xml"), "w") as out:
        out.write("<resources>\n" + "".join(f'  <color name="{n}">#00000000</color>\n' for n in missing) + "</resources>\n")
    res_dirs.append(os.path.dirname(extra))

    gen = os.path.join(WORK, "r")
    os.makedirs(gen)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", MANIFEST,
           "-I", FRAMEWORK, "-S", os.path.join(BASE, "src/main/res")]
    for d in res_dirs:
        cmd += ["-S", d]
    cmd += ["-A", os.path.join(BASE, "src/main/assets"), "-J", gen,
            "--extra-packages", ":".join(sorted(set(packages + OWN_PACKAGES) - {APP_PACKAGE})),
            "-F", os.path.join(WORK, "resources.ap_")]
    subprocess.run(cmd, check=True)
    sources = glob.glob(os.path.join(gen, "**", "R.java"), recursive=True)
    for src in sources:
        text = open(src).read()
        # androidx.core reads the framework lStar index, which aapt v1 cannot declare.
        m = re.search(r"public static (final )?int ColorStateListItem_lStar\s*=\s*(\d+);", text)
        if m and "ColorStateListItem_android_lStar" not in text:
            text = text.replace(m.group(0), m.group(0) + f"\n        public static final int ColorStateListItem_android_lStar = {m.group(2)};")
            with open(src, "w") as out:
                out.write(text)
    subprocess.run(["javac", "-nowarn", "-d", CLASSES] + sources, check=True)

    config = os.path.join(TARGET, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as out:
        out.write(f"android_merged_manifest={MANIFEST}\n"
                  f"android_resource_apk={os.path.join(WORK, 'resources.ap_')}\n"
                  f"android_custom_package={APP_PACKAGE}\n")


if __name__ == "__main__":
    main()

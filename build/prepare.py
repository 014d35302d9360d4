#!/usr/bin/env python3
"""Prepares the Android parts that Maven cannot: installs the CodePush npm package, unpacks the
AARs that Maven resolved (classes into target/classes, resources beside them), compiles the
resources with Debian's aapt into be.calvivio.R, the library R classes and the resource package,
and writes the test_config.properties that tells Robolectric where they are."""
import os
import re
import subprocess
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, "target")
CLASSES = os.path.join(TARGET, "classes")
AARS = os.path.join(TARGET, "aar")
GEN = os.path.join(TARGET, "generated-sources", "r")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
# Its R is in the tree with fixed ids.
OWN_R = {"be.calvivio", "androidx.cardview"}


def install_code_push():
    if not os.path.isdir(os.path.join(ROOT, "node_modules", "react-native-code-push")):
        subprocess.run(["npm", "ci", "--legacy-peer-deps", "--no-audit", "--no-fund"], cwd=ROOT, check=True)


def aar_paths():
    paths = []
    for line in open(os.path.join(TARGET, "aars.txt")):
        match = re.search(r":(/\S+\.aar)", line)
        if match:
            paths.append(match.group(1))
    return paths


def fix_values(text):
    # aapt v1 knows neither <id>/<font> value tags nor android:lStar (API 31).
    text = re.sub(r"<id name=\"([^\"]+)\"\s*/>", r'<item type="id" name="\1"/>', text)
    text = re.sub(r"<id name=\"([^\"]+)\">\s*</id>", r'<item type="id" name="\1"/>', text)
    return text.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')


def unpack(aar):
    name = os.path.basename(aar)[:-4]
    out = os.path.join(AARS, name)
    if os.path.isdir(out):
        return out
    with zipfile.ZipFile(aar) as zf:
        for entry in zf.namelist():
            if entry == "classes.jar" or (entry.startswith("libs/") and entry.endswith(".jar")):
                extract_jar(zf, entry)
            elif entry.startswith("res/") and not entry.endswith("/"):
                folder = entry.split("/")[1]
                if re.search(r"-v(3[0-9])\b", folder):
                    continue
                data = zf.read(entry)
                if folder.startswith("values"):
                    data = fix_values(data.decode("utf-8")).encode("utf-8")
                write(os.path.join(out, entry), data)
            elif entry in ("R.txt", "AndroidManifest.xml"):
                write(os.path.join(out, entry), zf.read(entry))
    os.makedirs(out, exist_ok=True)
    return out


def extract_jar(zf, entry):
    import io
    with zipfile.ZipFile(io.BytesIO(zf.read(entry))) as jar:
        for item in jar.namelist():
            if item.endswith("/") or item == "META-INF/MANIFEST.MF" or item.startswith("META-INF/versions/") \
                    or item.endswith("module-info.class"):
                continue
            write(os.path.join(CLASSES, item), jar.read(item))


def write(path, data):
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "wb") as f:
        f.write(data)


def read_symbols(path):
    symbols = {}
    for line in open(path):
        parts = line.split(" ", 3)
        if len(parts) == 4:
            symbols[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return symbols


def library_r(folder, merged):
    manifest = os.path.join(folder, "AndroidManifest.xml")
    symbols = os.path.join(folder, "R.txt")
    if not (os.path.exists(manifest) and os.path.exists(symbols)):
        return
    package = re.search(r'package="([^"]+)"', open(manifest).read()).group(1)
    if package in OWN_R:
        return
    types = {}
    for (rtype, name), (jtype, _) in read_symbols(symbols).items():
        if (rtype, name) in merged:
            value = merged[(rtype, name)][1]
            types.setdefault(rtype, []).append(f"    public static final {jtype} {name} = {value};")
    body = "".join(f"  public static final class {t} {{\n" + "\n".join(fields) + "\n  }\n" for t, fields in types.items())
    write(os.path.join(GEN, *package.split("."), "R.java"),
          f"package {package};\n\npublic final class R {{\n{body}}}\n".encode("utf-8"))


def main():
    install_code_push()
    folders = [unpack(aar) for aar in aar_paths()]
    res = ["-S", os.path.join(ROOT, "src/main/res")]
    for folder in folders:
        if os.path.isdir(os.path.join(folder, "res")):
            res += ["-S", os.path.join(folder, "res")]
    os.makedirs(GEN, exist_ok=True)
    symbols = os.path.join(TARGET, "r")
    os.makedirs(symbols, exist_ok=True)
    apk = os.path.join(TARGET, "resources.ap_")
    manifest = os.path.join(ROOT, "src/main/AndroidManifest.xml")
    assets = os.path.join(ROOT, "src/main/assets")
    subprocess.run(["aapt", "package", "-f", "-m", "--auto-add-overlay", "--non-constant-id", "-M", manifest,
                    "-I", FRAMEWORK, *res, "-A", assets, "-J", GEN, "--output-text-symbols", symbols, "-F", apk],
                   check=True)
    merged = read_symbols(os.path.join(symbols, "R.txt"))
    for folder in folders:
        library_r(folder, merged)
    write(os.path.join(CLASSES, "com/android/tools/test_config.properties"), "\n".join([
        "android_custom_package=be.calvivio",
        "android_resource_apk=" + apk,
        "android_merged_manifest=" + manifest,
        "android_merged_assets=" + assets, ""]).encode("utf-8"))


if __name__ == "__main__":
    main()

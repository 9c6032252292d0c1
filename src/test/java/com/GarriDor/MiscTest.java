/*
 * Plain JVM tests, run without the Robolectric base, for the zip, size, number, digest, date and
 * stream helpers. The zip test builds its archive in a JUnit temporary folder, which the rule
 * removes after each test.
 */
package com.GarriDor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.BelvaTix.Misc.SoraMisc;
import com.BelvaTix.Misc.SoraUnit;
import com.BelvaTix.Misc.SoraZip;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class MiscTest
{
	@Rule
	public TemporaryFolder Folder = new TemporaryFolder();

	@Test
	public void UnZipMakesFoldersThatHaveNoEntryAndSkipsAnEntryThatPointsOutsideItsTarget() throws Exception
	{
		File Zip = Folder.newFile("Volume.sln");
		try (ZipOutputStream ZipOS = new ZipOutputStream(new FileOutputStream(Zip)))
		{
			// The archive holds an entry that climbs out with ../, a folder entry with a file
			// under it, and a file under Image whose folder has no entry of its own.
			ZipOS.putNextEntry(new ZipEntry("../Outside"));
			ZipOS.write(1);
			ZipOS.putNextEntry(new ZipEntry("Content/"));
			ZipOS.putNextEntry(new ZipEntry("Content/1"));
			ZipOS.write("{{T}}1".getBytes());
			ZipOS.putNextEntry(new ZipEntry("Image/1"));
			ZipOS.write(2);
		}
		File Target = Folder.newFolder("WorkSpace");
		SoraZip.UnZip(Zip, Target);
		assertTrue(new File(Target, "Content/1").exists());
		assertTrue(new File(Target, "Image/1").exists());
		// The ../ entry would land in the temporary root, which is the target's parent.
		assertFalse(new File(Folder.getRoot(), "Outside").exists());
	}

	@Test
	public void FormatSizePicksTheUnit()
	{
		// Exactly 1024 stays in bytes, so the unit steps up only above it: 1536 gives 1.5KB, 3M
		// plus one byte rounds to 3.0MB, and a negative size gives an empty string.
		assertEquals("1024.0B", SoraUnit.FormatSize(1024));
		assertEquals("1.5KB", SoraUnit.FormatSize(1536));
		assertEquals("3.0MB", SoraUnit.FormatSize(3 * SoraUnit.M + 1));
		assertEquals("1.5GB", SoraUnit.FormatSize(SoraUnit.G + SoraUnit.G / 2));
		assertEquals("", SoraUnit.FormatSize(-1));
	}

	@Test
	public void NumbersDigestsAndDates()
	{
		assertTrue(SoraMisc.IsNumber("12"));
		assertTrue(SoraMisc.IsNumber("-3.5"));
		// A sign and a decimal part are accepted, but a trailing dot and non-digits are not.
		assertFalse(SoraMisc.IsNumber("3."));
		assertFalse(SoraMisc.IsNumber("短篇"));
		// The digest is upper-case hex, and empty input gives an empty string rather than a
		// digest.
		assertEquals("900150983CD24FB0D6963F7D28E17F72", SoraMisc.ToMD5("abc"));
		assertEquals("", SoraMisc.ToMD5(""));
		// The input pattern parses the trailing tenth, and the output leaves it off.
		assertEquals("2014-03-02 20:15:00", SoraMisc.FormatDate("2014-03-02 20:15:00.0", "yyyy-MM-dd HH:mm:ss.S"));
		assertEquals("", SoraMisc.FormatDate("", "yyyy-MM-dd HH:mm:ss.S"));
	}

	@Test
	public void StreamTextKeepsItsLineBreaks() throws Exception
	{
		// A newline follows every line read, the last one too, even though the input ends without
		// one.
		assertEquals("a\nb\n", SoraMisc.IS2String(new ByteArrayInputStream("a\nb".getBytes())));
	}
}
